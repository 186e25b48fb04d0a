/*
 * Renders shareable pictures of a cleaning map and saves them to the device gallery. Callers first
 * fill the shared state (context, device reference, map bitmap, area, time and name) through the
 * setters, then call pickShareWord so a phrase is stored, and then call createShareImage for a
 * 650-pixel-wide card or createPosterImage for a 2400-pixel-wide poster. Both drawing methods fill
 * a light background and stretch a background picture and the map into a band. For vacuum devices
 * they also paint a white header with logo and text above the map and, when the clean is
 * completed, area and time figures below it. saveToGallery writes a finished bitmap as a PNG
 * through MediaStore and returns its content URI.
 */
package app.share

import ai.taldabex.android.vacuum.R
import alexa.AreaUnit
import alexa.GuideSettings
import app.activity.BaseViewModel
import app.device3.DeviceController
import app.device3.DeviceType
import app.robot.BuildFlavor
import app.robot.LocaleManager
import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.net.Uri
import android.provider.MediaStore
import com.dorrinia.android.robohome.BaseApplication
import java.lang.ref.WeakReference
import java.util.Calendar
import java.util.Locale
import java.util.Random

/**
 * Holds the state that the renderers read. context must be set before any drawing call, because
 * the drawing methods dereference it with !!, while saveToGallery simply returns null without it.
 */
abstract class AbstractShareImage: BaseViewModel() {
    /**
     * Held weakly, so getDeviceType and getIsFlagEnabled fall back to their defaults once the
     * controller has been collected.
     */
    var deviceRef: WeakReference<DeviceController>? = null
    var context: Context? = null
    var mapImage: Bitmap? = null
    /**
     * Written only by pickShareWord. The Chinese-locale header branches read it with !!, so
     * pickShareWord must run before drawing in that locale.
     */
    private var shareWord: String? = null
    /**
     * sweepArea and sweepTime are drawn verbatim as text in completed vacuum layouts and must be
     * non-null there.
     */
    var sweepArea: String? = null
    var sweepTime: String? = null
    var deviceName: String? = null

    /**
     * Inserts a new row into the external images collection and then streams the bitmap into it as
     * a PNG at quality 100. Returns null when no context is set, when the insert yields no URI, or
     * when any step throws.
     */
    fun saveToGallery(bm: Bitmap, picName: String): Uri? {
        if (context == null) return null

        var uri: Uri? = null
        val imgCollection = MediaStore.Images.Media.EXTERNAL_CONTENT_URI

        try {
            val values = ContentValues()
            val c: Calendar = Calendar.getInstance()
            // Calendar months are zero-based, hence the +1. The fields are not zero-padded, so a
            // single-digit minute stays one character long.
            values.put(
                MediaStore.Images.Media.DISPLAY_NAME,
                context!!.getString(R.string.app_name) + "_" + c[Calendar.YEAR] + "-" + (c[Calendar.MONTH] + 1) +
                        "-" + c[Calendar.DAY_OF_MONTH] + "_" +
                        c[Calendar.HOUR_OF_DAY] + ":" + c[Calendar.MINUTE] + ":" + 13 + ".png"
            )

            uri = context!!.contentResolver.insert(imgCollection, values)

            if (uri != null){
                val os = context!!.contentResolver.openOutputStream(uri)
                if (os != null) {
                    // use closes the stream even if compress throws, and the catch below then
                    // turns that failure into a null result.
                    os.use {
                        bm.compress(Bitmap.CompressFormat.PNG, 100, it)
                        it.flush()
                        it.close()
                    }
                }
            }

        } catch (e: Exception) {
            uri = null
        }

        return uri
    }

    /**
     * Builds a copy stretched independently on each axis to the target size; for example, 120×148
     * to 60×74 gives scales 0.5 and 0.5. Returns null for a null source or a zero target
     * dimension. The source is recycled afterwards, so callers must not reuse the bitmap they pass
     * in.
     */
    private fun scaleBitmap(bitmap: Bitmap?, newWidth: Int, newHeight: Int): Bitmap? {
        if (bitmap == null) {
            return null
        }
        if (newHeight == 0 || newWidth == 0) {
            return null
        }
        val width = bitmap.width
        val height = bitmap.height
        val matrix = Matrix()
        val scaleWidth = newWidth.toFloat() / width
        val scaleHeight = newHeight.toFloat() / height
        matrix.postScale(scaleWidth, scaleHeight)
        val scaleBitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, false)
        if (!bitmap.isRecycled()) {
            bitmap.recycle()
        }
        return scaleBitmap
    }

    /**
     * These setter/getter pairs only read and write the matching public vars and add no checks.
     */
    fun setDeviceRefValue(value: WeakReference<DeviceController>?) {
        deviceRef = value
    }

    fun setDeviceNameValue(value: String?) {
        deviceName = value
    }

    fun getDeviceNameValue(): String? {
        return deviceName
    }

    fun setSweepTimeValue(value: String?) {
        sweepTime = value
    }

    fun getSweepTimeValue(): String? {
        return sweepTime
    }

    fun setMapImageValue(value: Bitmap?) {
        mapImage = value
    }

    fun setContextValue(value: Context?) {
        context = value
    }

    fun setSweepAreaValue(value: String?){
        sweepArea = value
    }

    fun getSweepAreaValue(): String? {
        return sweepArea
    }

    fun getContextValue(): Context? {
        return context
    }

    /**
     * Returns the value from the live controller's getMapData. It falls back to SDP when the
     * reference is unset, has been collected, or getMapData gives null, and both drawing methods
     * then take their non-vacuum layout.
     */
    fun getDeviceType(): DeviceType {
        deviceRef?.get()?.let {
            it.getMapData()?.let { type ->
                return type
            }
        }
        return DeviceType.SDP
    }

    /**
     * True only when the controller is alive, has a device, and that device's isTrial is exactly
     * true; a null isTrial counts as false.
     */
    fun getIsFlagEnabled(): Boolean {
        deviceRef?.get()?.let {
            val device = it.getDevice()
            if (device != null){
                return device.isTrial == true
            }
        }
        return false
    }

    /**
     * Loads five localized phrases and picks one uniformly, since nextInt(5) yields 0 to 4. Value
     * 4 matches no branch and falls through to the final return. Every path stores the pick in
     * shareWord.
     */
    fun pickShareWord(): String {
        val list: MutableList<String> = arrayListOf()
        list.add(context!!.resources.getString(R.string.activity_share_random_word_one))
        list.add(context!!.resources.getString(R.string.activity_share_random_word_two))
        list.add(context!!.resources.getString(R.string.activity_share_random_word_three))
        list.add(context!!.resources.getString(R.string.activity_share_random_word_four))
        list.add(context!!.resources.getString(R.string.activity_share_random_word_five))
        when(Random().nextInt(5)){
            0 -> {return list[0].also{shareWord = it}}
            1 -> {return list[1].also{shareWord = it}}
            2 -> {return list[2].also{shareWord = it}}
            3 -> {return list[3].also{shareWord = it}}
        }
        return list[4].also{shareWord = it}
    }

    /**
     * Draws the 650-wide card. Non-vacuum cards are 800 tall. Vacuum cards are 940 tall, or 1129
     * when completed so the stats row fits under the map. For vacuum devices the top 140 rows are
     * a header and the map starts below it.
     */
    fun createShareImage(isCompleted: Boolean): Bitmap {
        val bitmapW = 650

        var bitmapH = 800

        if (getDeviceType() == DeviceType.VACUUM) {
            bitmapH = if (isCompleted) 1129 else 940
        }

        val resultBitmap = Bitmap.createBitmap(bitmapW, bitmapH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)

        val paint = Paint()
        paint.color = Color.argb(255, 244, 249, 253)
        paint.isAntiAlias = true
        paint.isFilterBitmap = false
        // Fills the whole canvas so that any area the later drawings do not cover keeps this light
        // color.
        canvas.drawRect(Rect(0, 0, bitmapW, bitmapH), paint)

        val bgMap = BitmapFactory.decodeResource(context!!.resources, R.mipmap.map_background)
        var safeArea = 0
        if (getDeviceType() == DeviceType.VACUUM) {
            safeArea = 140
        }
        // The background stretches to the full width over 890 rows starting at safeArea, i.e. rows
        // 140 to 1030 for vacuum. On an 800-tall non-vacuum card it runs past the bottom edge.
        canvas.drawBitmap(bgMap, Rect(0, 0, bgMap.width, bgMap.height), Rect(0, safeArea,
            bitmapW, safeArea + 800 + 90 + safeArea - safeArea), paint)

        // The map is stretched into a 650×750 box without keeping its aspect ratio and is drawn
        // over the background.
        mapImage?.let {
            canvas.drawBitmap(it, Rect(0, 0, it.width, it.height), Rect(0, safeArea,
                bitmapW, safeArea + 750 + safeArea - safeArea), paint)
        }

        if (getDeviceType() == DeviceType.VACUUM) {
            paint.color = Color.argb(255, 41, 41, 41)
            paint.textSize = 28f

            val bgPaint = Paint()
            bgPaint.color = Color.WHITE
            bgPaint.isAntiAlias = true
            bgPaint.isFilterBitmap = false
            // Paints the white header band above the map; the map starts exactly at safeArea, so
            // the two do not overlap.
            canvas.drawRect(Rect(0, 0, bitmapW, safeArea), bgPaint)

            // The logo is scaled to 60×74 and then drawn into a 60×60 box at (30, 40).
            val logoIcon = scaleBitmap(BitmapFactory.decodeResource(context!!.resources, R.mipmap.share_map_app_logo), 60, 74)
            if (logoIcon != null) {
                canvas.drawBitmap(logoIcon, Rect(0, 0, logoIcon.width, logoIcon.height), Rect(30, 40, 30 + 60, 40 + 60), paint)
            }

            val shareTxt = context!!.getString(R.string.activity_share_text_share_from)

            val language = LocaleManager.getInstance(context!!).getLanguage()
            // In Chinese the header shows the share word above the share-from line; otherwise only
            // the share-from line is drawn, centered vertically.
            if (language.locale == Locale.CHINESE) {
                val shareWordRect = Rect()
                paint.getTextBounds(shareWord!!, 0, shareWord!!.length, shareWordRect)
                // x = 30 + 60 + 25 = 115, just right of the logo. Bounds top is negative relative
                // to the baseline, so 33 - top puts the glyph tops at y = 33.
                canvas.drawText(shareWord!!, 30 + 25f + 60, 33f - shareWordRect.top, paint)

                paint.color = Color.argb(255, 121, 121, 121)
                paint.textSize = 22f

                val shareTxtRect = Rect()
                paint.getTextBounds(shareTxt, 0, shareTxt.length, shareTxtRect)
                // The smaller second line is placed so that its top sits 14 px below the bottom of
                // the share word's bounds.
                canvas.drawText(shareTxt, 30 + 25f + 60, 33f + shareWordRect.height() + 14f - shareTxtRect.top, paint)
            } else {
                paint.color = Color.argb(255, 121, 121, 121)
                paint.textSize = 22f

                val shareTxtRect = Rect()
                paint.getTextBounds(shareTxt, 0, shareTxt.length, shareTxtRect)
                // Centers the text in the header with integer division. For example, bounds top
                // -16 and bottom 4 give a height of 20, (140 - 20) / 2 = 60, and a baseline of 76,
                // so the glyphs span rows 60 to 80.
                canvas.drawText(shareTxt, 30 + 25f + 60f, ((safeArea - shareTxtRect.bottom + shareTxtRect.top) / 2).toFloat() - shareTxtRect.top, paint)
            }

            // Sweep area and sweep time below the map
            if (isCompleted) {
                // The area unit setting selects the suffix text; any other unit leaves the suffix
                // empty.
                val text = GuideSettings.getInstance().areaUnit

                paint.color = Color.argb(255, 65, 65, 65)
                paint.textSize = 24f

                val labelPaint = Paint()
                labelPaint.isAntiAlias = true
                labelPaint.color = Color.argb(255, 50, 208, 180)
                labelPaint.textSize = 60f

                val unitPaint = Paint()
                unitPaint.isAntiAlias = true
                unitPaint.color = Color.argb(255, 65, 65, 65)
                unitPaint.textSize = 20f

                val areaRect = Rect()
                labelPaint.getTextBounds(sweepArea!!, 0, sweepArea!!.length, areaRect)

                var unitTxt = ""
                when (text) {
                    AreaUnit.UNIT_METER -> unitTxt = context!!.getString(R.string.activity_share_area_meter)
                    AreaUnit.UNIT_FEET -> unitTxt = context!!.getString(R.string.activity_share_area_ft)
                }

                val unitRect = Rect()
                unitPaint.getTextBounds(unitTxt, 0, unitTxt.length, unitRect)

                // The width is split into two 325-px columns, area on the left and time on the
                // right. Number plus suffix are centered by width; for example, widths 100 and 25
                // give x = 100, and the suffix lands at 100 + 100 + 6 = 206. The baseline is 940
                // minus half the number's height, plus 75.
                canvas.drawText(sweepArea!!, (325 - areaRect.width() - unitRect.width()) / 2f, 940 - (areaRect.bottom - areaRect.top) / 2 + 60f + 15f, labelPaint)
                canvas.drawText(unitTxt, (325 - areaRect.width() - unitRect.width()) / 2 + areaRect.width() + 6f, 940 - (areaRect.bottom - areaRect.top) / 2 + 60f + 15f, unitPaint)

                val timeRect = Rect()
                labelPaint.getTextBounds(sweepTime!!, 0, sweepTime!!.length, timeRect)

                val timeUnitRect = Rect()
                unitPaint.getTextBounds("min", 0, 3, timeUnitRect)

                // Same centering, shifted 325 px into the right column. The time suffix is the
                // fixed text "min".
                canvas.drawText(sweepTime!!, (325 - timeRect.width() - timeUnitRect.width()) / 2f + 325f, 940 - (areaRect.bottom - areaRect.top) / 2 + 60f + 15f, labelPaint)
                canvas.drawText("min", (325 - timeRect.width() - timeUnitRect.width()) / 2 + 325 + timeRect.width() + 6f, 940 - (areaRect.bottom - areaRect.top) / 2 + 60f + 15f, unitPaint)

                val areaLabel = context!!.resources.getString(R.string.activity_device_text_sweep_area)
                val areaLabelRect = Rect()
                paint.getTextBounds(areaLabel, 0, areaLabel.length, areaLabelRect)
                // The captions sit below the numbers at a baseline of 940 + half the time text's
                // height + 55, and both captions use the time text's height.
                canvas.drawText(areaLabel, (325 - areaLabelRect.width()) / 2f, 940 + (timeRect.bottom - timeRect.top) / 2 + 60f - 5f, paint)

                val timeLabel = context!!.resources.getString(R.string.activity_device_text_sweep_time)
                val timeLabelRect = Rect()
                paint.getTextBounds(timeLabel, 0, timeLabel.length, timeLabelRect)
                canvas.drawText(timeLabel, (325 - timeLabelRect.width()) / 2f + 325f, 940 + (timeRect.bottom - timeRect.top) / 2 + 60f - 5f, paint)
            }
        }
        return resultBitmap
    }

    /**
     * Draws the 2400-wide poster. logo is the picture for the download hint. Non-vacuum posters
     * are 3200 tall. Vacuum posters are 3760 tall, or when completed 4880 for the main and partner
     * flavors and 4240 for other flavors.
     */
    fun createPosterImage(isCompleted: Boolean, logo: Bitmap?): Bitmap {
        var logoWidth = 216

        // These flavors widen the header logo box from 216 to 296. The logo's x offset is half
        // this width, so 108 or 148.
        if (BuildFlavor.getInstance().isOemFlavor || BuildFlavor.getInstance().isRetailFlavor || BuildFlavor.getInstance().isInternationalBuild || BuildFlavor.getInstance().isPartnerFlavor) {
            logoWidth = 296
        }

        var bitmapH = 3200

        if (getDeviceType() == DeviceType.VACUUM) {
            bitmapH =
                if (BuildFlavor.getInstance().isMainFlavor || BuildFlavor.getInstance().isPartnerFlavor) {
                    if (isCompleted) 4880 else 3760
                } else {
                    if (isCompleted) 4240 else 3760
                }
        }

        val resultBitmap = Bitmap.createBitmap(2400, bitmapH, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(resultBitmap)

        val paint = Paint()
        paint.color = Color.argb(255, 244, 249, 253)
        paint.isAntiAlias = true
        paint.isFilterBitmap = false
        canvas.drawRect(Rect(0, 0, 2400, bitmapH), paint)

        val bgMap =
            BitmapFactory.decodeResource(context!!.resources, R.mipmap.map_background)
        var safeArea = 0

        if (getDeviceType() == DeviceType.VACUUM) {
            safeArea = 560
        }

        // The background spans safeArea + 3680 rows, so on a vacuum poster it ends at 4240, where
        // the download band begins.
        canvas.drawBitmap(bgMap, Rect(0, 0, bgMap.width, bgMap.height), Rect(0, safeArea,
                2400, safeArea + 3200 + 480 + safeArea - safeArea), paint)

        if (mapImage != null) {
            canvas.drawBitmap(mapImage!!, Rect(0, 0, mapImage!!.width, mapImage!!.height), Rect(0, safeArea,
                    2400, safeArea + 3200 + safeArea - safeArea), paint)
        }

        if (getDeviceType() == DeviceType.VACUUM) {
            paint.color = Color.argb(255, 41, 41, 41)
            paint.textSize = 104f

            val bgPaint = Paint()
            bgPaint.color = Color.WHITE
            bgPaint.isAntiAlias = true
            bgPaint.isFilterBitmap = false

            // White header band covering rows 0 to 560.
            canvas.drawRect(Rect(0, 0, 2400, safeArea), bgPaint)

            // The logo is scaled to logoWidth×296 and loaded through the application's resources
            // rather than through context.
            val logoIcon = scaleBitmap(
                BitmapFactory.decodeResource(
                    BaseApplication.getInstance().resources,
                    R.mipmap.share_map_app_logo
                ), logoWidth, 296
            )

            if (logoIcon != null) {
                // The main flavor places the logo top at 132. Other flavors center it using
                // logoWidth as its height: 296 gives rows 132 to 428, and 216 gives rows 172 to
                // 388.
                if (BuildFlavor.getInstance().isMainFlavor) {
                    canvas.drawBitmap(
                        logoIcon,
                        Rect(0, 0, logoIcon.width, logoIcon.height),
                        Rect(logoWidth / 2, 132, logoWidth / 2 + logoWidth, 132 + 296),
                        paint
                    )
                } else {
                    canvas.drawBitmap(
                        logoIcon,
                        Rect(0, 0, logoIcon.width, logoIcon.height),
                        Rect(logoWidth / 2, (safeArea - logoWidth) / 2, logoWidth / 2 + logoWidth, (logoWidth + safeArea) / 2),
                        paint
                    )
                }
            }

            val shareTxt = context!!.getString(R.string.activity_share_text_share_from)

            val locale = LocaleManager.getInstance(context!!).getLanguage().locale
            // The two-line Chinese header is also skipped for international builds.
            if (locale == Locale.CHINESE && !BuildFlavor.getInstance().isInternationalBuild) {
                val shareWordRect = Rect()
                paint.getTextBounds(shareWord!!, 0, shareWord!!.length, shareWordRect)

                // x = logoWidth / 2 + logoWidth + 25, for example 108 + 216 + 25 = 349. The glyph
                // tops land at y = 167.
                canvas.drawText(shareWord!!, logoWidth / 2 + logoWidth + 25f, 132f - shareWordRect.top + 35, paint)

                paint.color = Color.argb(255, 121, 121, 121)
                paint.textSize = 88f

                val shareTxtRect = Rect()
                paint.getTextBounds(shareTxt, 0, shareTxt.length, shareTxtRect)
                // The share-from line starts 30 px below the bottom of the share word's bounds.
                canvas.drawText(shareTxt, logoWidth / 2 + logoWidth + 25f, 132f + 35f + shareWordRect.height() + 30f - shareTxtRect.top, paint)
            } else {
                paint.color = Color.argb(255, 121, 121, 121)
                paint.textSize = 88f

                val shareTxtRect = Rect()
                paint.getTextBounds(shareTxt, 0, shareTxt.length, shareTxtRect)

                // Vertical centering within the 560-row header, done the same way as on the card.
                canvas.drawText(shareTxt, logoWidth / 2 + logoWidth + 25f, ((safeArea - shareTxtRect.bottom + shareTxtRect.top) / 2).toFloat() - shareTxtRect.top, paint)
            }

            // Download hint next to the given image at the bottom of the poster
            if (logo != null && (BuildFlavor.getInstance().isMainFlavor || BuildFlavor.getInstance().isPartnerFlavor || BuildFlavor.getInstance().isHomeFlavor)) {
                // The band occupies rows 4240 to 4880. The download picture is drawn into a
                // 480×480 box at rows 4320 to 4800, 80 px in from the band's edges.
                canvas.drawRect(Rect(0, 4240, 2400, 4880), bgPaint)
                canvas.drawBitmap(logo, Rect(0, 0, logo.width, logo.height), Rect(logoWidth / 2, 4240 + 80, logoWidth / 2 + 480, 4240 + 80 + 480), paint)

                val downloadPaint = Paint()
                downloadPaint.isAntiAlias = true
                downloadPaint.color = Color.argb(255, 65, 65, 65)

                if (locale == Locale.CHINESE) {
                    downloadPaint.textSize = 104f
                } else {
                    downloadPaint.textSize = 104f
                }

                // The partner flavor gets its own download headline; all other flavors share a
                // single string.
                val top: String = if (BuildFlavor.getInstance().isPartnerFlavor) {
                    context!!.resources.getString(R.string.activity_share_jxlambot_download_app)
                } else {
                    context!!.resources.getString(R.string.activity_share_taldabex_download_app)
                }

                val bottom: String = context!!.resources.getString(R.string.activity_share_download_app_desc)

                val topRect = Rect()
                paint.getTextBounds(top, 0, top.length, topRect)

                val bottomRect = Rect()
                paint.getTextBounds(bottom, 0, bottom.length, bottomRect)

                // Both lines start 25 px right of the 480-px picture. Their baselines are offset
                // from row 4560, the middle of the band, so the headline sits above the middle and
                // the description below it.
                canvas.drawText(top, logoWidth / 2 + 480 + 25f, 4560 - (topRect.bottom - topRect.top) / 2 + 35f, downloadPaint)
                canvas.drawText(bottom, logoWidth / 2 + 480 + 25f, 4560 + (bottomRect.bottom - bottomRect.top) / 2 + 69f, downloadPaint)
            }

            // Sweep area and sweep time below the map
            if (isCompleted) {
                // Same stats layout as the card, scaled to two 1200-px columns below the 3760-row
                // top section.
                val text: AreaUnit = GuideSettings.getInstance().areaUnit

                paint.color = Color.argb(255, 65, 65, 65)
                paint.textSize = 88f

                val labelPaint = Paint()
                labelPaint.isAntiAlias = true
                labelPaint.color = Color.argb(255, 50, 208, 180)
                labelPaint.textSize = 260f

                val unitPaint = Paint()
                unitPaint.isAntiAlias = true
                unitPaint.color = Color.argb(255, 65, 65, 65)
                unitPaint.textSize = 120f

                val areaRect = Rect()
                labelPaint.getTextBounds(sweepArea!!, 0, sweepArea!!.length, areaRect)

                var unitTxt = ""

                when(text) {
                    AreaUnit.UNIT_METER -> unitTxt =  context!!.getString(R.string.activity_share_area_meter)
                    AreaUnit.UNIT_FEET -> unitTxt = context!!.getString(R.string.activity_share_area_ft)
                }

                val unitRect = Rect()
                unitPaint.getTextBounds(unitTxt, 0, unitTxt.length, unitRect)

                // For example, an area width of 400 and a suffix width of 100 give x = (1200 - 400
                // - 100) / 2 = 350, and the suffix lands at 350 + 400 + 12 = 762. The baseline is
                // 3760 minus half the number's height, plus 300.
                canvas.drawText(sweepArea!!, (1200 - areaRect.width() - unitRect.width()) / 2f, 3760 - (areaRect.bottom - areaRect.top) / 2 + 260f + 40f, labelPaint)
                canvas.drawText(unitTxt, (1200 - areaRect.width() - unitRect.width()) / 2 + areaRect.width() + 12f, 3760 - (areaRect.bottom - areaRect.top) / 2 + 260f + 40f, unitPaint)

                val timeRect = Rect()
                labelPaint.getTextBounds(sweepTime!!, 0, sweepTime!!.length, timeRect)

                val timeUnitRect = Rect()
                unitPaint.getTextBounds("min", 0, 3, timeUnitRect)

                // The time number and its fixed "min" suffix are centered the same way, shifted
                // 1200 px into the right column.
                canvas.drawText(sweepTime!!, (1200 - timeRect.width() - timeUnitRect.width()) / 2f + 1200f, 3760 - (areaRect.bottom - areaRect.top) / 2 + 260f + 40f, labelPaint)
                canvas.drawText("min", (1200 - timeRect.width() - timeUnitRect.width()) / 2 + 1200 + timeRect.width() + 12f, 3760 - (areaRect.bottom - areaRect.top) / 2 + 260f + 40f, unitPaint)

                val areaLabel = context!!.resources.getString(R.string.activity_device_text_sweep_area)

                val areaLabelRect = Rect()
                paint.getTextBounds(areaLabel, 0, areaLabel.length, areaLabelRect)
                // The captions sit at 3760 + half the time text's height + 260, centered within
                // their 1200-px column.
                canvas.drawText(areaLabel, (1200 - areaLabelRect.width()) / 2f, 3760 + (timeRect.bottom - timeRect.top) / 2 + 260f, paint)

                val timeLabel = context!!.resources.getString(R.string.activity_device_text_sweep_time)

                val timeLabelRect = Rect()
                paint.getTextBounds(timeLabel, 0, timeLabel.length, timeLabelRect)
                canvas.drawText(timeLabel, (1200 - timeLabelRect.width()) / 2f + 1200f, 3760 + (timeRect.bottom - timeRect.top) / 2 + 260f, paint)
            }
        }

        return resultBitmap
    }

}
