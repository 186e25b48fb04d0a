/*
 * Shows one recorded cleaning task: its status, area, duration and map, and replays the robot's
 * track as an animation driven by a seek bar and play, pause and stop buttons. loadSweepDetail
 * clears the shared model and map view, then starts two independent requests. One fills the
 * summary texts. The other chains task detail, task binary and, for some tasks, an edge map, and
 * on success restores the dock, walls, zones and track before starting playback. Playback state
 * lives in mPlayState, mPainterPlayCurrentIndex and mPainterPlayStartIndex, which the buttons, the
 * seek bar and a 50 ms ticker all read and change on the main thread. onResume registers the map
 * layers, starts a separate animation ticker and reloads the detail, and onPause stops both
 * playback and that ticker.
 */
package app.sweep

import ai.taldabex.android.vacuum.R
import alexa.ErrorMapper
import alexa.UnitConverter
import alexa.errorHandler
import alexa.toRegion
import alexa.toVirtualWall
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import app.device3.TrackQueue
import app.error.ErrorCode
import app.error.InvalidAuthInfoException
import app.map2.MapSnapshot
import app.map2.PointF
import app.map2.Pose
import app.mqtt.model.RegionMqttModel
import app.error.ApiException
import app.robot.BuildFlavor
import app.ui.AppHelper
import app.ui.DateUtils
import app.ui.binding.SweepHistoryDetailBinding
import app.ui.widget.LoadingDialog
import com.dorrinia.android.common_models.moshi.DeviceTask
import com.dorrinia.android.common_models.moshi.DeviceTaskStatus
import com.dorrinia.android.common_models.moshi.SweepDetailMoshi
import com.dorrinia.android.robohome.views.controls.map_view.MapView
import com.dorrinia.android.robohome.views.controls.map_view.TrackDisplayState
import com.dorrinia.android.robohome.views.settings.sweep_history.SweepHistoryActivity
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers
import java.lang.ref.WeakReference
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.util.concurrent.TimeUnit
import kotlin.math.ceil
import kotlin.math.floor
import kotlin.math.min

/**
 * Also acts as the seek bar's listener, so dragging the bar pauses the ticker, redraws the track
 * up to the chosen point and then hands control back to startPlayback.
 */
class SweepHistoryDetailFragment : Fragment(), SeekBar.OnSeekBarChangeListener {

    /**
     * Held weakly, so the host may be gone when a request callback runs; every use calls get() and
     * tolerates null.
     */
    private lateinit var listener: WeakReference<SweepHistoryListener>
    private var sweepStatusView: TextView? = null
    private var sweepStatusImage: ImageView? = null
    private var buttonBackward: ImageButton? = null
    private var buttonForward: ImageButton? = null
    private var buttonPlay: ImageButton? = null
    private var buttonStop: ImageButton? = null
    private var buttonPause: ImageButton? = null
    private var textAreaView: TextView? = null
    private var textTimeView: TextView? = null
    private var mapView: MapView? = null
    private var seekBar: SeekBar? = null
    private var loadingDialog: LoadingDialog? = null

    /**
     * Activity-scoped model fetched in onAttach and shared with the host; it owns the task list,
     * the selected task, the map data and the track points.
     */
    private var mModel: SweepTaskModel? = null

    /**
     * Collects every subscription the fragment makes; it is only disposed in onDestroy, so
     * anything added afterwards is disposed at once.
     */
    private val mSubs: CompositeDisposable = CompositeDisposable()

    /**
     * Track layer given to the map view in onResume; playback writes segments into it and the map
     * view reads it when the path index changes.
     */
    private val mPainter = TrackQueue()
    /**
     * Generation number passed with every painter update and to setPathIndex; each redraw from
     * scratch increments it first.
     */
    private var mPainterPlayStartIndex = 0
    /**
     * The running playback ticker, if any; disposing it is how pause, stop, seeking and task
     * switches halt playback.
     */
    private var mSubsSpeed: Disposable? = null
    /**
     * The map animation ticker from onResume, kept so onPause can remove it from mSubs.
     */
    private var mSubsAnimation: Disposable? = null
    /**
     * Number of track points already drawn by the ticker; 0 means the next start clears the
     * painter and begins at the first point.
     */
    private var mPainterPlayCurrentIndex: Long = 0
    /**
     * Selects what startPlayback does: only Playing starts the ticker, while Paused and Stopped
     * just set the buttons.
     */
    private var mPlayState = PlaybackState.Playing
    /**
     * True until the first map snapshot after onStart has been scaled to fit, so fitting happens
     * once per start rather than on every task switch.
     */
    private var mFitInPending = true

    /**
     * Used by pause and by the start of a seek-bar drag. The ticker is disposed in both cases, but
     * the buttons switch to play only when the state is already Paused, so a drag during playback
     * keeps the pause button visible.
     */
    private fun showPausedControls() {
        if (mPlayState == PlaybackState.Paused) {
            buttonPlay?.visibility = View.VISIBLE
            buttonPause?.visibility = View.GONE
            buttonStop?.isEnabled = true
        }
        if (mSubsSpeed != null) {
            mSubsSpeed!!.dispose()
        }
    }

    /**
     * Returns a map point to centre the view on, built from the column and row ranges of non-zero
     * cells in the snapshot grid.
     */
    private fun computeCentroid(snapshot: MapSnapshot): PointF {
        // A zero width would make the modulo below divide by zero, so an empty-width snapshot
        // falls back to (0, 0).
        if (snapshot.dimension.width == 0) {
            return PointF(0f, 0f)
        }
        // -1 means no non-zero cell seen yet; if every cell is zero all four stay -1, and the
        // result becomes the origin minus one resolution step on each axis.
        var xmin = -1
        var xmax = -1
        var ymin = -1
        var ymax = -1
        var found = false
        var offset = 0
        var y = 0
        // Cells are walked in row-major order. Offset is the column within the row and y counts
        // rows; both change after the last cell of a row. ymin is the row of the first
        // non-zero cell and ymax the row of the last one.
        for (i in snapshot.data.indices) {
            if (snapshot.data[i].toInt() != 0) {
                // The first non-zero cell sets both xmin and xmax to its column; later non-zero
                // cells can only lower xmin.
                if (xmin == -1) {
                    xmax = offset
                    xmin = xmax
                } else {
                    if (offset < xmin) {
                        xmin = offset
                    }
                }
                if (ymin == -1) {
                    ymax = y
                    ymin = ymax
                } else {
                    ymax = y
                }
                found = true
            } else {
                // Once a non-zero cell has been seen, a zero cell raises xmax to its column when
                // that column is larger.
                if (found) {
                    if (offset > xmax) {
                        xmax = offset
                    }
                }
            }
            offset += 1
            if ((i + 1) % snapshot.dimension.width == 0) {
                y += 1
                offset = 0
            }
        }

        // The result is the midpoint of the column and row range, scaled by resolution and shifted
        // by origin. With xmin 10, xmax 30, resolution 0.05 and origin -5, the x value is
        // 40 * 0.05 / 2 - 5 = -4.
        return PointF(
            ((xmax + xmin) * snapshot.resolution.xCoordinate) / 2.toFloat() + snapshot.origin.xCoordinate,
            ((ymax + ymin) * snapshot.resolution.yCoordinate) / 2.toFloat() + snapshot.origin.yCoordinate
        )
    }

    /**
     * Stops the ticker and redraws the whole track with the seek bar at its end, so the full route
     * stays visible while stopped. The state becomes Stopped even when there are no points, but
     * the buttons and painter are then left untouched.
     */
    private fun resetPlayback() {
        mPlayState = PlaybackState.Stopped
        val positions = mModel?.points
        if (positions == null || positions.isEmpty()) {
            return
        }

        // Stop is disabled because there is nothing to stop; play becomes the only action offered.
        buttonPlay?.visibility = View.VISIBLE
        buttonPause?.visibility = View.GONE
        buttonStop?.isEnabled = false
        mapView?.setPathEditable(false)

        if (mSubsSpeed != null) {
            mSubsSpeed!!.dispose()
        }

        // The increment happens twice: update receives the value after the first and setPathIndex
        // the value after the second, so starting from 4 the painter gets 5 and the map view 6.
        mPainterPlayStartIndex += 1
        mPainter.clear()
        mPainter.update(positions, 0, mPainterPlayStartIndex++)
        mapView?.setPathIndex(mPainterPlayStartIndex)
        // Progress is set to the track length to match the fully drawn path; the next start clears
        // it, because the current index is reset to 0 just below.
        seekBar?.progress = positions.size
        mPainterPlayCurrentIndex = 0
    }

    /**
     * Moves to the next task in tasksSubject and reloads; on the last task, or when there is no
     * selection or list, nothing happens.
     */
    private fun playNext() {
        val position = mModel?.selectedIndex
        if (position == null) return
        val tasks = mModel?.tasksSubject?.value
        if (tasks == null) return

        // With 3 tasks, index 1 advances to task 2, while index 2 is the last and is ignored.
        if (position < tasks.size - 1)
        {
            // Assign next item
            resetPlayback()
            val task = mModel?.tasksSubject?.value?.get(position + 1)
            mModel?.currentTask = (task)

            loadSweepDetail()
        }

    }

    /**
     * Mirror of playNext that moves to the previous task; index 0 is ignored.
     */
    private fun playPrevious() {
        val position = mModel?.selectedIndex
        if (position == null) return

        if (position > 0) {
            // Assign previous item
            resetPlayback()
            // The task list is not checked here, so a missing list gives a null task, and
            // loadSweepDetail then shows its no-data alert.
            val task = mModel?.tasksSubject?.value?.get(position - 1)
            mModel?.currentTask = (task)

            loadSweepDetail()
        }
    }

    /**
     * Stop and reset share one path, so stopping always leaves the full track drawn and the seek
     * bar at its end.
     */
    private fun stopPlayback() {
        resetPlayback()
    }

    /**
     * Pausing keeps mPainterPlayCurrentIndex, so a later resume continues from the same point.
     */
    private fun pausePlayback() {
        mPlayState = PlaybackState.Paused
        showPausedControls()
    }

    /**
     * Resume and first play are the same action: the state is set to Playing and startPlayback
     * picks up at mPainterPlayCurrentIndex.
     */
    private fun resumePlayback() {
        mPlayState = PlaybackState.Playing
        startPlayback()
    }

    /**
     * Starts or continues drawing the track one point per 50 ms tick from
     * mPainterPlayCurrentIndex, but only when the state is Playing. It does not dispose an earlier
     * ticker; each caller first stops it through resetPlayback, showPausedControls or
     * loadSweepDetail.
     */
    private fun startPlayback() {
        val positions = mModel?.points
        if (positions == null || positions.isEmpty()) {
            return
        }

        // The bar's range equals the point count, so a progress value can be passed straight to
        // seekToIndex as a point count.
        seekBar?.max = positions.size
        mapView?.setPathEditable(true)
        // A current index of 0 means a fresh run, so the painter is emptied and a new generation
        // begins before any segment is drawn.
        if (mPainterPlayCurrentIndex == 0.toLong()) {
            mPainter.clear()
            mPainterPlayStartIndex += 1
        }
        // In this state the ticker is not started; the branch only corrects the buttons, as
        // happens when a seek-bar drag ends while paused.
        if (mPlayState == PlaybackState.Paused) {
            buttonPlay?.visibility = View.VISIBLE
            buttonPause?.visibility = View.GONE
            return
        } else if (mPlayState == PlaybackState.Playing) {
            buttonPlay?.visibility = View.GONE
            buttonPause?.visibility = View.VISIBLE
            buttonStop?.isEnabled = true
        } else if (mPlayState == PlaybackState.Stopped) {
            buttonPlay?.visibility = View.VISIBLE
            buttonPause?.visibility = View.GONE
            buttonStop?.isEnabled = true
            return
        }

        val painterPlayDelay = 50
        // The ticker runs on the io scheduler and hands each tick to the main thread, so the
        // painter update and the index increment happen on the same thread as seeking, stopping
        // and task switches.
        // Interval never ends on its own; once every point is drawn, the filter turns later ticks
        // into no-ops until the subscription is disposed.
        val o = Observable.interval(
            painterPlayDelay.toLong(),
            TimeUnit.MILLISECONDS,
            Schedulers.io()
        )
            .observeOn(AndroidSchedulers.mainThread())
            .filter { _ -> mPainterPlayCurrentIndex < positions.size }
            .map { _ ->
                val firstIndex = if (mPainterPlayCurrentIndex == 0.toLong()) 0 else mPainterPlayCurrentIndex.toInt() - 1
                // Each tick draws the segment ending at the current point: at index 0 the sublist
                // is point 0 alone, and at index 5 it is points 4 and 5, written at offset 4.
                val lastIndex = mPainterPlayCurrentIndex.toInt() + 1

                // lastIndex is at most the point count, because the filter lets only indices below
                // positions.size through, so the sublist stays in range.
                val subPositions = positions.subList(firstIndex, lastIndex)
                mPainter.update(subPositions, firstIndex, mPainterPlayStartIndex)
                mPainterPlayCurrentIndex += 1
                return@map subPositions
            }
            .observeOn(AndroidSchedulers.mainThread())

        // Setting progress from code reports fromUser as false to onProgressChanged, so these
        // updates never trigger seekToIndex.
        val s = o.subscribeBy(
            onError = errorHandler,
            onComplete = { resetPlayback() },
            onNext = { _ ->
                if (mapView != null) mapView!!.setPathIndex(mPainterPlayStartIndex)
                if (seekBar != null) seekBar!!.progress = mPainterPlayCurrentIndex.toInt()
            })
        // Kept both in mSubs, for disposal on destroy, and in mSubsSpeed, so it alone can be
        // stopped.
        mSubs.add(s)
        mSubsSpeed = s
    }

    /**
     * Called while the user drags the bar: redraws the first index points as a new generation and
     * moves the play position there.
     */
    private fun seekToIndex(index: Int) {
        val positions = mModel?.points
        if (positions == null || positions.isEmpty()) {
            return
        }

        mPainterPlayStartIndex = mPainterPlayStartIndex + 1
        // index comes from the bar, whose maximum startPlayback set to the point count, so index 0
        // draws nothing and the maximum draws the whole track.
        val subItems = positions.subList(0, index)
        mPainter.update(subItems, 0, mPainterPlayStartIndex)
        mapView?.setPathIndex(mPainterPlayStartIndex)
        // The position is set one before the seek point so the next tick redraws the last segment:
        // seeking to 10 draws points 0 to 9, sets the index to 9, and the first tick draws points
        // 8 and 9.
        mPainterPlayCurrentIndex = if (index > 0) index - 1.toLong() else 0L
    }

    /**
     * Resets the map, model and painter for mModel.currentTask and fetches its data again. The
     * summary request and the map chain run in parallel, each with its own error handling.
     */
    private fun loadSweepDetail() {

        // Loading indicator
        loadingDialog?.dismiss()
        val context = requireContext()
        val dialog = LoadingDialog.Builder(context).build()
        loadingDialog = dialog

        // Navigation arrows follow the selection: with 3 tasks, index 0 hides back and index 2
        // hides forward; an unknown index or list hides both.
        val position = mModel?.selectedIndex
        val size = mModel?.tasksSubject?.value?.size
        if (position != null && size != null) {
            buttonForward?.visibility = if (position == size - 1) {
                View.INVISIBLE
            } else {
                View.VISIBLE
            }
            buttonBackward?.visibility = if (position != 0) {
                View.VISIBLE
            } else {
                View.INVISIBLE
            }
        } else {
            buttonForward?.visibility = View.INVISIBLE
            buttonBackward?.visibility = View.INVISIBLE
        }

        // Prepare mapView
        if (mSubsSpeed != null) mSubsSpeed!!.dispose()
        // The dock stays hidden and sweep-region highlighting stays off until the new task's data
        // turns them back on.
        mapView?.setDockHidden(true)
        mapView?.setPathEditable(false)
        mapView?.setShowSweepingRegion(false)
        mapView?.reset(true)

        // Reset fragment model
        mModel?.regionData?.clear()
        // Clearing points makes startPlayback, resetPlayback and seekToIndex return early until
        // the new track has arrived.
        mModel?.edgeData?.clear()
        mPainter.clear()
        mModel?.points = (null)

        // Fill in sweep overview
        val task = mModel?.currentTask
        // Without a task no request is made; the dialog is closed and an alert shown instead.
        if (task == null) {
            dialog.dismiss()
            AppHelper.showAlert(requireContext(), R.string.fragment_sweep_history_warning_no_sweep_history_data)
            return
        }
        // The title is set only when formatting yields a value; otherwise the previous title
        // stays.
        val date = DateUtils.formatDateTime(task.task.created, 3, 3)
        if (date != null) {
            listener.get()?.setToolbarTitle(date)
        }

        // Statuses other than these three leave the image and text from the previously shown task.
        when (task.task.status) {
            DeviceTaskStatus.FINISHED -> {
                sweepStatusImage?.setImageResource(R.mipmap.fragment_sweep_history_item_sweep_state_done)
                sweepStatusView?.text =
                    getString(R.string.fragment_sweep_history_text_task_status_finished)
            }
            DeviceTaskStatus.STOPPED -> {
                sweepStatusImage?.setImageResource(R.mipmap.fragment_sweep_history_item_sweep_state_stopped)
                sweepStatusView?.text =
                    getString(R.string.fragment_sweep_history_text_task_status_stopped)
            }
            DeviceTaskStatus.RUNNING -> {
                sweepStatusImage?.setImageResource(R.mipmap.fragment_sweep_history_item_sweep_state_running)
                sweepStatusView?.text =
                    getString(R.string.fragment_sweep_history_text_task_status_running)
            }
            else -> {
            }
        }

        // Sweep detail
        val sweepDetail = mModel?.fetchSweepDetail(task.task.taskId)
        // On success, area is rounded up before unit conversion (12.3 shows as 13), and duration
        // is divided by 60,000 and floored, so 125,000 gives 2.
        if (sweepDetail != null) {
            val sd = sweepDetail
                .observeOn(AndroidSchedulers.mainThread())
            val s = sd.subscribeBy(onError = { throwable ->
                val host = listener.get()
                when (throwable) {
                    is ApiException -> {
                        // API failures are sorted by the mapped device error code; the three
                        // server codes share one alert and the three login codes share the
                        // expired-login warning.
                        val error = ErrorMapper.instance.toDeviceError(throwable)
                        when (error?.error) {
                            ErrorCode.SERVER_INTERNAL_ERROR, ErrorCode.SERVER_NOT_IMPLEMENTED, ErrorCode.SERVER_BAD_GETAWAY -> {
                                AppHelper.showAlert(requireContext(), R.string.warning_server_error)
                            }
                            ErrorCode.INVALID_USER_ID, ErrorCode.INVALID_REFRESH_TOKEN, ErrorCode.NO_LOGIN_INFO -> {
                                if (host is SweepHistoryActivity) {
                                    host.showLoginExpiredWarning()
                                }
                            }
                            ErrorCode.FORBIDDEN -> {
                                // Forbidden picks its message from the model: device access turned
                                // off gives the revoked text, an expired device gives the trial
                                // text, and any other case the revoked text again.
                                val messageId = if (!mModel!!.isEnabledOnDevice()) {
                                    R.string.warning_device_owner_revoked_access_permission
                                } else if (mModel!!.robotRef?.get()?.device?.isExpired!!) {
                                    R.string.activity_random_try_warning_trial_expired
                                } else {
                                    R.string.warning_device_owner_revoked_access_permission
                                }
                                // Closing this alert asks the host to finish, so a forbidden
                                // response leaves the history screen.
                                AppHelper.showAlert(requireContext(), messageId) { _, _ ->
                                    val current = listener.get()
                                    if (current is SweepHistoryActivity) {
                                        current.onFinished()
                                    }
                                }
                            }
                            else -> {
                                // Host-specific messages are shown only when the host is
                                // SweepHistoryActivity; with any other host these cases stay
                                // silent.
                                if (host is SweepHistoryActivity) {
                                    host.showNetworkError()
                                }
                            }
                        }
                    }
                    is SocketTimeoutException -> {
                        if (host is SweepHistoryActivity) {
                            host.showNetworkTimeout()
                        }
                    }
                    is UnknownHostException -> {
                        if (host is SweepHistoryActivity) {
                            host.showNetworkError()
                        }
                    }
                    is InvalidAuthInfoException -> {
                        if (host is SweepHistoryActivity) {
                            host.showLoginExpiredWarning()
                        }
                    }
                    is ConnectException -> {
                        // A refused connection reuses the network-timeout text, though it is shown
                        // as a plain alert rather than through the host.
                        AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                    }
                    else -> {
                        AppHelper.showAlert(requireContext(), R.string.warning_internal_error)
                    }
                }

            }, onSuccess = { sweepDetailResponse: SweepDetailMoshi ->
                textAreaView?.text = UnitConverter.instance.convertAreaForDisplay(ceil(sweepDetailResponse.area.toDouble()).toInt()).toString()
                textTimeView?.text =
                    floor((sweepDetailResponse.duration / 60F / 1000F).toDouble()).toFloat()
                        .toInt().toString()
            })
            // Stored in mSubs so a response that arrives after onDestroy is dropped.
            if (s != null) mSubs.add(s)
        }


        // Retrieve task detail
        val ft = mModel?.fetchTaskDetail(task)?.map { _ -> task }
                ?.flatMap { t -> mModel!!.fetchTaskBinary(t) }
                ?: return
        // ft waits for fetchTaskDetail, drops its result in favour of the task, and only then
        // fetches the task binary as a MapSnapshot; with no model it returns before subscribing.
        val ftMain = ft
            .observeOn(AndroidSchedulers.mainThread())
        // Every error branch dismisses the loading dialog first; the messages follow the same
        // rules as the summary request.
        val s = ftMain.subscribeBy(
            onError = { throwable ->
                dialog.dismiss()
                val host = listener.get()
                when (throwable) {
                    is ApiException -> {
                        val error = ErrorMapper.instance.toDeviceError(throwable)
                        when (error?.error) {
                            ErrorCode.SERVER_INTERNAL_ERROR, ErrorCode.SERVER_NOT_IMPLEMENTED, ErrorCode.SERVER_BAD_GETAWAY -> {
                                AppHelper.showAlert(requireContext(), R.string.warning_server_error)
                            }
                            ErrorCode.INVALID_USER_ID, ErrorCode.INVALID_REFRESH_TOKEN, ErrorCode.NO_LOGIN_INFO -> {
                                if (host is SweepHistoryActivity) {
                                    host.showLoginExpiredWarning()
                                }
                            }
                            ErrorCode.FORBIDDEN -> {
                                val messageId = if (!mModel!!.isEnabledOnDevice()) {
                                    R.string.warning_device_owner_revoked_access_permission
                                } else if (mModel!!.robotRef?.get()?.device?.isExpired!!) {
                                    R.string.activity_random_try_warning_trial_expired
                                } else {
                                    R.string.warning_device_owner_revoked_access_permission
                                }
                                AppHelper.showAlert(requireContext(), messageId) { _, _ ->
                                    val current = listener.get()
                                    if (current is SweepHistoryActivity) {
                                        current.onFinished()
                                    }
                                }
                            }
                            else -> {
                                if (host is SweepHistoryActivity) {
                                    host.showNetworkError()
                                }
                            }
                        }
                    }
                    is SocketTimeoutException -> {
                        if (host is SweepHistoryActivity) {
                            host.showNetworkTimeout()
                        }
                    }
                    is UnknownHostException -> {
                        if (host is SweepHistoryActivity) {
                            host.showNetworkError()
                        }
                    }
                    is InvalidAuthInfoException -> {
                        if (host is SweepHistoryActivity) {
                            host.showLoginExpiredWarning()
                        }
                    }
                    is ConnectException -> {
                        AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                    }
                    else -> {
                        AppHelper.showAlert(requireContext(), R.string.warning_internal_error)
                    }
                }
            },
            onSuccess = { mapSnapshot: MapSnapshot ->
                mModel?.regionData?.update(mapSnapshot)

                val rawBounds = mModel!!.regionData.bounds
                mapView?.zoomSmartAreaToField(rawBounds)
                if (mFitInPending) {
                    // View size is turned into density-independent units, rounded with +0.5, for
                    // comparison with the data rectangle.
                    val density = resources.displayMetrics.density
                    val viewWidth = mapView!!.width / density + 0.5f
                    val viewHeight = mapView!!.height / density + 0.5f
                    val dataRect = mModel!!.regionData.toRect(rawBounds)
                    val dataWidth = dataRect.width().toFloat()
                    val dataHeight = dataRect.height().toFloat()
                    // A width or height of 0 means the view is not laid out yet, and that axis is
                    // then skipped in the size test.
                    if ((mapView!!.width != 0 && dataWidth > viewWidth / 2)
                            || (mapView!!.height != 0 && dataHeight > viewHeight / 2)) {
                        // Scales the data to the view's pixel size less 12, taking the tighter
                        // axis: a 1080 by 1200 view with data 200 by 150 gives min(5.34, 7.92) =
                        // 5.34.
                        val scale = min(
                            (mapView!!.width - 12).toFloat() / dataWidth,
                            (mapView!!.height - 12).toFloat() / dataHeight
                        )
                        mapView!!.setScale(scale, true)
                    }
                    // Cleared whether or not a scale was applied, so later snapshots keep whatever
                    // scale the user chose until the next onStart.
                    mFitInPending = false
                }

                val focus = computeCentroid(mapSnapshot)
                mapView?.setCenter(focus, false)

                // Load all areas
                val rawDetail = task.task.decodeTaskResult()
                if (rawDetail != null) {
                    // Restore dock pose
                    val dockPose = rawDetail.dockPose
                    // The dock is shown only when the task result carries a pose, built from x, y
                    // and yaw with the remaining fields set to 0.
                    if (dockPose != null) {
                        mapView?.setDockHidden(false)
                        // Pose takes six values; only x, y and yaw come from the dock pose, and
                        // the rest are passed as 0.
                        mapView?.setDockPose(Pose(dockPose.x, dockPose.y, 0f, dockPose.yaw, 0f, 0f))
                    }

                    // Restore virtual walls
                    val walls = rawDetail.exploreMap.virtualWalls?.map { w -> w.toVirtualWall() }
                    // Walls are both stored in the model and drawn, so later rendering uses the
                    // same list.
                    if (walls != null) {
                        val list = ArrayList(walls)
                        mModel?.areas = list
                        mapView?.setVirtualWalls(list)
                    }

                    // Set zones
                    val allZones: ArrayList<RegionMqttModel> = arrayListOf()
                    // Forbidden regions come first and sweep regions after them in one list, which
                    // is both stored as model zones and drawn.
                    val forbiddenZones = rawDetail.exploreMap.forbiddenRegions?.map { r -> r.toRegion() }
                    if (forbiddenZones != null) {
                        allZones.addAll(forbiddenZones)
                    }
                    val draggedZones = rawDetail.exploreMap.sweepRegions?.map { r -> r.toRegion() }
                    if (draggedZones != null) {
                        allZones.addAll(draggedZones)
                    }

                    // A task with neither kind of region still sets an empty list, removing zones
                    // left from the previous task.
                    mModel?.zones = allZones
                    mapView?.setRegions(allZones)

                    // Highlight sweeping area
                    val sweptRegions = rawDetail.sweptRegions
                    // Only sweep regions can be highlighted: a swept region matches a sweep region
                    // by a non-null identity equal to its id.
                    if (sweptRegions != null) {
                        val painted: ArrayList<RegionMqttModel> = arrayListOf()
                        if (draggedZones != null) {
                            for (sr in sweptRegions) {
                                // Two swept regions with the same identity add the matching sweep
                                // region twice.
                                val regions = draggedZones.filter { r -> sr.identity != null && r.id == sr.identity }
                                if (!regions.isEmpty()) {
                                    painted.addAll(regions)
                                }
                            }
                        }

                        // Highlighting is turned on only when at least one region matched;
                        // otherwise it stays off as loadSweepDetail left it.
                        if (!painted.isEmpty()) {
                            mapView?.setShowSweepingRegion(true)
                            mapView?.setRegionsHighlight(painted)
                        }
                    }

                    // Load track
                    val robotracks = rawDetail.robotrack?.tracks
                    // Without a track nothing plays, and the controls keep their previous state.
                    if (null != robotracks) {
                        val positions = ArrayList<PointF>()
                        for (pp in robotracks) {
                            // Each track entry is read as x at index 0 and y at index 1.
                            positions.add(PointF(pp[0], pp[1]))
                        }
                        mModel?.points = positions
                        // Bumps the generation so the painter's next writes replace what any
                        // earlier track drew.
                        mPainterPlayStartIndex += 1
                        mPlayState = PlaybackState.Playing
                        // Playback starts by itself once the track is loaded; from a current index
                        // of 0, as resetPlayback leaves it, it clears the painter and begins at
                        // the first point.
                        startPlayback()
                    }
                }

                val notCompletes: HashMap<Int, Int> = HashMap()
                mModel?.currentTask?.task?.decodeTaskResult()
                        ?.smartSweeps
                        ?.smartSweepInfos?.map { s ->
                            if (s.number > 0) {
                                // Smart-sweep entries with a positive number are collected by
                                // their id parsed as an integer; the zero entries are gathered
                                // separately below.
                                notCompletes.put(Integer.parseInt(s.id), s.number)
                            }
                        }

                val completes: HashMap<Int, Int> = HashMap()
                mModel?.currentTask?.task?.decodeTaskResult()
                        ?.smartSweeps
                        ?.smartSweepInfos?.map { s ->
                            if (s.number == 0) {
                                // Holds the entries whose number is 0, which are shown only when
                                // there is no positive entry.
                                completes.put(Integer.parseInt(s.id), s.number)
                            }
                        }

                // Load edge
                val detail = task.task.decodeTaskResult()
                val isRegionTask = task.task.task == DeviceTask.SWEEP_REGION.rawValue
                        || task.task.task == DeviceTask.SWEEP_SPOT.rawValue
                        || task.task.task == DeviceTask.SWEEP_TRACK.rawValue
                        || task.task.task == DeviceTask.EDGE_SWEEP.rawValue

                if (isRegionTask) {
                    // Region, spot, track and edge sweeps are rendered from the data already
                    // loaded; no edge map is fetched for them.
                    mModel?.renderMap(requireContext())
                    dialog.dismiss()
                } else {
                    // The edge map is fetched only when the decoded result names one;
                    // fetchMapBinary itself is given the task, not this id.
                    val edgeMapId: String? = detail?.smartSweeps?.dyingMapMoshi?.mapId
                    if (edgeMapId != null) {
                        // Observed on the main thread because the map view and model are updated
                        // in the callbacks.
                        val mapTmp2 = mModel?.fetchMapBinary(task)?.observeOn(AndroidSchedulers.mainThread())
                        if (mapTmp2 != null) {
                            // Same error mapping as above, except that a NullPointerException ends
                            // quietly, without an alert.
                            val s = mapTmp2.subscribeBy(
                                onError = { throwable ->
                                    dialog.dismiss()

                                    val host = listener.get()
                                    when (throwable) {
                                        is ApiException -> {
                                            val error = ErrorMapper.instance.toDeviceError(throwable)
                                            when (error?.error) {
                                                ErrorCode.SERVER_INTERNAL_ERROR, ErrorCode.SERVER_NOT_IMPLEMENTED, ErrorCode.SERVER_BAD_GETAWAY -> {
                                                    AppHelper.showAlert(requireContext(), R.string.warning_server_error)
                                                }
                                                ErrorCode.INVALID_USER_ID, ErrorCode.INVALID_REFRESH_TOKEN, ErrorCode.NO_LOGIN_INFO -> {
                                                    if (host is SweepHistoryActivity) {
                                                        host.showLoginExpiredWarning()
                                                    }
                                                }
                                                ErrorCode.FORBIDDEN -> {
                                                    val messageId = if (!mModel!!.isEnabledOnDevice()) {
                                                        R.string.warning_device_owner_revoked_access_permission
                                                    } else if (mModel!!.robotRef?.get()?.device?.isExpired!!) {
                                                        R.string.activity_random_try_warning_trial_expired
                                                    } else {
                                                        R.string.warning_device_owner_revoked_access_permission
                                                    }
                                                    AppHelper.showAlert(requireContext(), messageId) { _, _ ->
                                                        val current = listener.get()
                                                        if (current is SweepHistoryActivity) {
                                                            current.onFinished()
                                                        }
                                                    }
                                                }
                                                else -> {
                                                    if (host is SweepHistoryActivity) {
                                                        host.showNetworkError()
                                                    }
                                                }
                                            }
                                        }
                                        is SocketTimeoutException -> {
                                            if (host is SweepHistoryActivity) {
                                                host.showNetworkTimeout()
                                            }
                                        }
                                        is UnknownHostException -> {
                                            if (host is SweepHistoryActivity) {
                                                host.showNetworkError()
                                            }
                                        }
                                        is InvalidAuthInfoException -> {
                                            if (host is SweepHistoryActivity) {
                                                host.showLoginExpiredWarning()
                                            }
                                        }
                                        is NullPointerException -> {
                                            // ignored without an alert
                                        }
                                        is ConnectException -> {
                                            AppHelper.showAlert(requireContext(), R.string.warning_network_timeout)
                                        }
                                        else -> {
                                            AppHelper.showAlert(requireContext(), R.string.warning_internal_error)
                                        }
                                    }
                                },
                                onSuccess = { edgeMap: MapSnapshot ->
                                    mapView?.showAllLayers()
                                    mModel?.edgeData?.update(edgeMap)

                                    val rawEdgeBounds = mModel!!.edgeData.bounds
                                    mapView?.zoomSmartAreaToField(rawEdgeBounds, TrackDisplayState.Normal)

                                    mModel?.renderMap(requireContext())

                                    if (mModel!!.isDocking()) {
                                        // Counts are shown only while the robot is docking:
                                        // not-complete counts when there are any, otherwise the
                                        // entries with count 0.
                                        if (notCompletes.size > 0) mapView?.setSmartAreaCounts(notCompletes)
                                        else mapView?.setSmartAreaCounts(completes)
                                    }

                                    dialog.dismiss()
                                })
                            // Added to mSubs so the nested request is also cancelled in onDestroy.
                            if (s != null) mSubs.add(s)
                        }
                    }
                    // Runs for every non-region task right after the edge-map subscription is
                    // made, and is the only dismissal when no edge map id exists.
                    dialog.dismiss()
                }
            })
        // The map chain is tracked in mSubs like the summary request.
        if (s != null) mSubs.add(s)

    }

    /**
     * Each start re-enables the one-time fit, so returning to the screen rescales for the data
     * shown next.
     */
    override fun onStart() {
        super.onStart()
        mFitInPending = true
    }

    /**
     * Every resume registers the layers, restarts the animation ticker and reloads the current
     * task, so coming back always refreshes from the server.
     */
    override fun onResume() {
        super.onResume()

        mapView?.let {
            // The map view receives weak references to the model's region and edge data and to the
            // painter; the second layer is passed as null.
            it.initLayers(WeakReference(mModel!!.regionData),
                null, WeakReference(mModel!!.edgeData), WeakReference(mPainter))
        }

        // Update map
        val animationSubs = Observable
            .interval(50, TimeUnit.MILLISECONDS, Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())

        // A 50 ms ticker drives the map animation on the main thread; it is added to mSubs and
        // runs until onPause disposes it.
        val s1 = animationSubs.subscribeBy(onError = errorHandler,
            onNext = { _ -> mapView?.updateAnimation() })
        // Removed again in onPause through mSubsAnimation.
        mSubs.add(s1)
        mSubsAnimation = s1

        mModel?.let {
            // Mop-forbidden support and visibility both follow the model's water-box check.
            val supported = it.isWaterBoxSupported()
            mapView?.setMopForbiddenFeatureSupport(supported)
            mapView?.setShowMopForbidden(supported)
        }

        // Runs after the layers are set so the reload draws into them.
        loadSweepDetail()
    }

    /**
     * Stops playback and the animation ticker; network requests in mSubs keep running until
     * onDestroy.
     */
    override fun onPause() {
        super.onPause()

        // Leaves the full track drawn and the current index at 0 when points exist, so the next
        // load starts playback from the beginning.
        resetPlayback()
        // CompositeDisposable.remove also disposes the subscription, which stops the ticker.
        mSubsAnimation?.let { mSubs.remove(it) }
        mSubsAnimation = null
    }

    /**
     * The host must implement SweepHistoryListener; any other host makes this throw a
     * ClassCastException with its own message.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        try {
            listener = WeakReference(requireActivity() as SweepHistoryListener)
        } catch (e: ClassCastException) {
            throw ClassCastException(requireActivity().toString() + " must implement ISweepHistoryDetailFragmentListener.")
        }

        // Scoped to the activity, so this fragment and the activity share one SweepTaskModel and
        // its task list and selection.
        val model = ViewModelProvider(requireActivity()).get(SweepTaskModel::class.java)
        mModel = model
    }

    /**
     * Inflates the layout, keeps the views in fields and wires the buttons and seek bar;
     * onDestroyView nulls them again.
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Create view
        val binding =
            SweepHistoryDetailBinding.inflate(inflater, container, false)
        sweepStatusView = binding.textSweepState
        sweepStatusImage = binding.imageSweepState
        buttonBackward = binding.buttonPrevious
        buttonForward = binding.buttonNext
        buttonPlay = binding.buttonPlay
        buttonStop = binding.buttonStop
        buttonPause = binding.buttonPause
        textAreaView = binding.textDataArea
        textTimeView = binding.textDataTime
        mapView = binding.mapView
        seekBar = binding.sweepHistoryDetailSeekBar

        // The white theme hides the map background image and paints the root white.
        if (BuildFlavor.instance.isWhiteTheme) {
            binding.imageMapBackground.visibility = View.INVISIBLE
            binding.root.setBackgroundColor(Color.WHITE)
        }

        // Binding controls
        buttonBackward?.setOnClickListener { this@SweepHistoryDetailFragment.playPrevious() }
        // Previous and next both reset playback before loading the neighbouring task.
        buttonForward?.setOnClickListener { this@SweepHistoryDetailFragment.playNext() }
        buttonPlay?.setOnClickListener { this@SweepHistoryDetailFragment.resumePlayback() }
        buttonStop?.setOnClickListener { this@SweepHistoryDetailFragment.stopPlayback() }
        buttonPause?.setOnClickListener { this@SweepHistoryDetailFragment.pausePlayback() }
        // The fragment itself receives the seek-bar callbacks.
        seekBar?.setOnSeekBarChangeListener(this@SweepHistoryDetailFragment)

        // The area unit label is set once here, while the area value arrives with the summary
        // request.
        binding.textUnitArea.text = UnitConverter.instance.getUnitLabel(requireContext())

        return binding.root
    }

    /**
     * Only drags by the user seek; progress set by the ticker or resetPlayback is ignored.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (fromUser) {
            seekToIndex(progress)
        }
    }

    /**
     * Stops the ticker while dragging, so it cannot overwrite the path being redrawn by
     * seekToIndex.
     */
    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        showPausedControls()
    }

    /**
     * Continues from the seek point when playing; when paused or stopped only the buttons change.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar?) {
        startPlayback()
    }

    /**
     * Disposes every request and ticker still running; the composite then stays disposed for the
     * rest of the fragment's life.
     */
    override fun onDestroy() {
        mSubs.dispose()
        mSubs.clear()

        super.onDestroy()
    }

    /**
     * Views are dropped here while the fragment may live on, so code that runs later reaches them
     * through null-safe calls.
     */
    override fun onDestroyView() {
        sweepStatusView = null
        sweepStatusImage = null
        buttonBackward = null
        buttonForward = null
        buttonPlay = null
        buttonStop = null
        buttonPause = null
        textAreaView = null
        textTimeView = null
        mapView = null
        seekBar = null

        super.onDestroyView()
    }
}
