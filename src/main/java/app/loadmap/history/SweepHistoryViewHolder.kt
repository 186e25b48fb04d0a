/*
 * Holds one sweep history row: a date, a map image with a loading label shown in its place, and a
 * more button. The adapter calls showLoading on each bind, then setPosition and bindMapData once a
 * task result arrives. Taps on the image or the more button report the stored position to the
 * listener, to open or to preview the item.
 */
package app.loadmap.history

import ai.taldabex.android.vacuum.R
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import alexa.errorHandler
import app.rx.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.rxkotlin.subscribeBy
import java.lang.ref.WeakReference

class SweepHistoryViewHolder(view: View, private val listener: WeakReference<HistoryItemListener>) : RecyclerView.ViewHolder(view), View.OnClickListener {

    /**
     * Set only through setPosition; it stays 0 until then, so a tap before the first result
     * arrives reports position 0.
     */
    private var position: Int = 0

    val mapImage: ImageView = itemView.findViewById(R.id.item_sweep_history_iv)
    private val dateText: TextView = itemView.findViewById(R.id.item_sweep_history_date_text)
    private val moreButton: ImageView = itemView.findViewById(R.id.item_sweep_history_more_iv)
    val loadingText: TextView = itemView.findViewById(R.id.item_sweep_history_loading_tv)

    private var loadDisposable: Disposable? = null

    init {
        mapImage.setOnClickListener(this)
        moreButton.setOnClickListener(this)
    }

    fun showLoading() {
        loadingText.visibility = View.VISIBLE
        mapImage.visibility = View.GONE
    }

    fun bindMapData(created: String, mapData: LoadMapCacheData) {
        dateText.text = created

        loadingText.visibility = View.VISIBLE
        mapImage.visibility = View.GONE

        // Drops the previous bitmap subscription, so a recycled holder never shows an earlier
        // map's image.
        loadDisposable?.dispose()

        // The image replaces the loading label only when a bitmap arrives, and that handling runs
        // on the main thread.
        loadDisposable = mapData.bitmapSubject.observeOn(AndroidSchedulers.mainThread()).subscribeBy(errorHandler) { bitmap ->
            mapImage.setImageBitmap(bitmap)
            mapImage.scaleType = ImageView.ScaleType.CENTER_CROP
            mapImage.visibility = View.VISIBLE
            loadingText.visibility = View.GONE
        }
    }

    fun setPosition(position: Int) {
        this.position = position
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.item_sweep_history_more_iv -> {
                listener.get()?.onItemPreview(position)
            }
            R.id.item_sweep_history_iv -> {
                listener.get()?.onItemOpen(position)
            }
        }
    }
}
