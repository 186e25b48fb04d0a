/*
 * Holds a path of points that arrives in overlapping chunks tagged with a queue id and a start
 * offset. update restarts the list when the queue id changes, or splices a chunk in at
 * currentIndex. startTimer and isAvailable let callers wait up to 30 seconds for fresh data.
 */
package app.device3

import app.map2.PointF
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import io.reactivex.schedulers.Schedulers

import java.util.concurrent.TimeUnit

class TrackQueue {
    val tracks = ArrayList<PointF>()
    var currentIndex: Int = 0
        private set
    var queueId: Int = 0
        private set
    private var updated: Boolean = false
    private var atEnd: Boolean = false
    private var timerActive: Boolean = false

    private val disposables = CompositeDisposable()
    private var timerSubscription: Disposable? = null

    fun clear() {
        tracks.clear()
        queueId = 0
        currentIndex = 0
    }

    /**
     * True when no wait is running, or when update has run since the last startTimer.
     */
    val isAvailable: Boolean get() = !timerActive || updated

    fun startTimer() {
        // Disposing first keeps an older countdown from clearing timerActive during the new wait.
        timerSubscription?.dispose()
        timerActive = true
        updated = false
        val sub = Observable.timer(30L, TimeUnit.SECONDS, Schedulers.computation())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe { timerActive = false }
        disposables.add(sub)
        timerSubscription = sub
    }

    fun update(tracks: List<PointF>, dataStart: Int, queue: Int) {
        if (this.queueId != queue) {
            this.tracks.clear()
            this.currentIndex = 0
            this.queueId = queue
            if (dataStart == 0 && tracks.size > 0) {
                this.tracks.addAll(tracks)
                this.currentIndex = this.tracks.size - 1
            }
        } else if (this.currentIndex in dataStart..(dataStart + tracks.size - 1)) {
            val startIndex = this.currentIndex - dataStart
            val updatedTracks = tracks.subList(startIndex, tracks.size)
            if (this.tracks.size == 0) {
                this.tracks.addAll(updatedTracks)
            } else {
                this.tracks.removeAt(this.tracks.size - 1)
                this.tracks.addAll(updatedTracks)
            }
            // The current index points at the last item in our list.
            this.currentIndex = this.tracks.size - 1
        }
        this.atEnd = dataStart == this.currentIndex + 1
        this.updated = true
    }
}
