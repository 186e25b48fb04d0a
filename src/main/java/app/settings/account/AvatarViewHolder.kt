/*
 * Shows the account avatar as a circular image; taps on the image or on the upload text both call
 * onAvatarClick on the listener.
 */
package app.settings.account

import ai.taldabex.android.vacuum.R
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import app.ui.binding.AvatarUploadBinding

class AvatarViewHolder(private val view: View, private val listener: AccountActionListener) : BaseViewHolder(view), View.OnClickListener {
    private lateinit var imageAvatar: ImageView

    init {
        val binding = AvatarUploadBinding.bind(view)
        imageAvatar = binding.avatarImage
        imageAvatar.setOnClickListener(this)
        binding.avatarUploadText.setOnClickListener(this)
    }

    fun setAvatar(bitmap: Bitmap) {
        // isCircular crops the drawable to a circle, so a square or rectangular bitmap is shown
        // round.
        val roundedBitmap = RoundedBitmapDrawableFactory.create(view.resources, bitmap)
        roundedBitmap.isCircular = true
        imageAvatar.setImageDrawable(roundedBitmap)
    }

    override fun onClick(view: View?) {
        // Clicks from any other view are ignored.
        if (view?.id == R.id.text_avatar_upload || view?.id == R.id.image_avatar) {
            this.listener.onAvatarClick()
        }
    }
}
