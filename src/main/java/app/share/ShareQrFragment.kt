/*
 * Produces share bitmaps through the inherited image builders: shareQr returns the plain share
 * image, while buildQrCode picks a bundled QR code picture by build flavor and passes it to the
 * poster builder.
 */
package app.share

import ai.taldabex.android.vacuum.R
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import app.robot.BuildFlavor

class ShareQrFragment : AbstractShareImage() {
    fun shareQr(isCn: Boolean): Bitmap? {
        return this.createShareImage(isCn)
    }

    fun buildQrCode(isCn: Boolean): Bitmap? {
        val buildFlavor = BuildFlavor
        // 按应用版本选择二维码图片
        val shareQrBitmap = when {
            // The first matching flavor flag picks the image; if none match, the poster builder
            // gets null.
            buildFlavor.getInstance().isJdLam -> BitmapFactory.decodeResource(
                context!!.resources,
                R.mipmap.share_qr_code_jd_taldabex
            )

            buildFlavor.getInstance().isRobohome -> BitmapFactory.decodeResource(
                context!!.resources,
                R.mipmap.share_qr_code_robohome
            )

            buildFlavor.getInstance().isTaldabex -> BitmapFactory.decodeResource(
                context!!.resources,
                R.mipmap.share_qr_code_taldabex
            )

            else -> null
        }
        return this.createPosterImage(isCn, shareQrBitmap)
    }
}
