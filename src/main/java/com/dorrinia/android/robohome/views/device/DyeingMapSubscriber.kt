package com.dorrinia.android.robohome.views.device

import app.rx.schedulers.AndroidSchedulers
import io.reactivex.rxkotlin.subscribeBy
import app.ui.widget.LoadingDialog

/**
 * Load the dyeing map data from the view model and wire load error/complete callbacks.
 *
 * 成功/失败分别走 [DyeingMapLoadComplete] 与 [DyeingMapLoadError]；订阅纳入 [DeviceActivity.disposables]。
 */
internal class DyeingMapSubscriber(
    private val activity: DeviceActivity,
    private val dialog: LoadingDialog,
) : () -> Unit {
    override fun invoke() = subscribeDyeingMap()

    /**
     * 在主线程回调中处理完成与错误，并加入 [DeviceActivity.disposables]。
     */
    fun subscribeDyeingMap() {
        // Callbacks touch the dialog and views, so they are moved to the Android main thread.
        val dyeingMapStream = activity.viewModel.getDyeingTimerOrNull()
            .observeOn(AndroidSchedulers.mainThread())

        // Positional order is onError, then onComplete; swapping them swaps the callbacks.
        val disposable = dyeingMapStream.subscribeBy(
            DyeingMapLoadError(dialog, activity),
            DyeingMapLoadComplete(dialog, activity),
        )

        // Kept in the activity's disposables so it is disposed along with them.
        activity.disposables.add(disposable)
    }
}
