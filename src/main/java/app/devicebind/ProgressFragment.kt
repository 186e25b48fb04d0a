/*
 * Shows a simulated percentage while the device binds. On resume, a 600 ms timer on the
 * computation scheduler advances a counter and draws it on the main thread, and on pause the timer
 * is disposed. The counter is a field, so a pause and resume continue from the last value rather
 * than starting again at zero. Views are held only between onCreateView and onDestroyView.
 */
package app.devicebind

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.ui.binding.AddDeviceBindingBinding
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import java.util.concurrent.TimeUnit

class ProgressFragment: Fragment() {

    private val disposables = CompositeDisposable()
    private lateinit var viewModel: DeviceBindPresenter

    private var progressBar: ProgressBar? = null
    private var progressText: TextView? = null
    /**
     * Next value to show; the stream stops once it reaches 100.
     */
    private var progress = 0

    /**
     * Shows the current value and then increments it. At 99 the screen reads 99% and progress
     * becomes 100, after which the takeWhile check ends the stream on the next tick.
     */
    @SuppressLint("SetTextI18n")
    private fun updateProgress() {
        progressBar?.let {
            it.progress = progress
        }
        progressText?.let {
            val percentCompleted = "$progress%"
            it.text = percentCompleted
        }
        progress++
    }

    // Ticks every 600 ms while the progress is below 100; an error ends the stream with -1.
    private fun startProgress() {
        disposables.add(
            Observable
                .interval(600, TimeUnit.MILLISECONDS, Schedulers.computation())
                .takeWhile { progress < 100 }
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext { _: Throwable -> Observable.just(-1L) }
                .subscribeBy(onNext = { result ->
                    if (result != -1L) {
                        updateProgress()
                    }
                })
        )
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val fragmentProgressBinding = AddDeviceBindingBinding.inflate(inflater, container, false)
        progressBar = fragmentProgressBinding.progressBar
        progressText = fragmentProgressBinding.progressText

        return fragmentProgressBinding.root
    }

    override fun onResume() {
        super.onResume()
        startProgress()
    }

    override fun onPause() {
        // clear() disposes the running timer but, unlike dispose(), leaves the container usable
        // for the subscription that onResume adds again.
        disposables.clear()
        super.onPause()
    }

    override fun onDestroyView() {
        progressBar = null
        progressText = null
        super.onDestroyView()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Scoped to the activity, so this DeviceBindPresenter is shared with the other fragments of the
        // same activity.
        viewModel = ViewModelProvider(requireActivity())[DeviceBindPresenter::class.java]
    }
}
