/*
 * Shows one preset row: its name, a loading label until the map thumbnail arrives, and two tap
 * targets. bind subscribes on the main thread to the cache entry's bitmap stream and swaps the
 * label for the image on each bitmap. The previous subscription is disposed first, so a recycled
 * row stops receiving an older map's images. Taps report itemPosition, which the adapter sets
 * before bind, to the weakly held listener.
 */
package app.loadmap.history

import ai.taldabex.android.vacuum.R
import alexa.errorHandler
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference

/**
 * View holder for a saved map preset item.
 */
class MapPresetViewHolder(
    rootView: View,
    private val listener: WeakReference<MapProgressListener>
) : RecyclerView.ViewHolder(rootView), View.OnClickListener {

    private val rootView: View

    private var dateText: TextView
    private var moreButton: ImageView

    var thumbnail: ImageView
    var loadingText: TextView
    /**
     * Set by the adapter on each bind and stays 0 until the first bind.
     */
    var itemPosition = 0

    private var thumbnailDisposable: Disposable? = null

    init {
        this.rootView = rootView

        dateText = itemView.findViewById(R.id.item_sweep_history_date_text)
        moreButton = itemView.findViewById(R.id.item_sweep_history_more_iv)
        thumbnail = itemView.findViewById(R.id.item_sweep_history_iv)
        loadingText = itemView.findViewById(R.id.item_sweep_history_loading_tv)

        moreButton.setOnClickListener(this)
        thumbnail.setOnClickListener(this)
    }

    fun bind(presetData: LoadMapPresetData, mapData: LoadMapCacheData) {
        dateText.text = presetData.mapName ?: ""

        // Each bind starts in the loading state because a recycled row may still show the previous
        // map's image.
        loadingText.visibility = View.VISIBLE
        thumbnail.visibility = View.GONE

        thumbnailDisposable?.dispose()
        thumbnailDisposable = mapData.bitmapSubject
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeBy(onError = errorHandler, onNext = { bitmap ->
                thumbnail.setImageBitmap(bitmap)
                thumbnail.scaleType = ImageView.ScaleType.CENTER_CROP
                thumbnail.visibility = View.VISIBLE
                loadingText.visibility = View.GONE
            })
    }

    override fun onClick(view: View?) {
        // Report the clicked item's position to the listener
        when (view?.id) {
            R.id.item_sweep_history_more_iv -> listener.get()?.onPoseUpdated(itemPosition)
            R.id.item_sweep_history_iv -> listener.get()?.onProgressChanged(itemPosition)
        }
    }
}
