/*
 * Holds the profile header row: a portrait image and a nickname text, both found through
 * ProfileBinding. Both views send their taps to this holder, which checks the tapped view's id and
 * forwards the matching event to the ProfileClickListener. The adapter fills the row through the
 * setters, as either a plain bitmap or a rounded drawable.
 */
package app.profile

import ai.taldabex.android.vacuum.R
import android.graphics.Bitmap
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.graphics.drawable.RoundedBitmapDrawable
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory
import app.ui.binding.ProfileBinding

class AvatarViewHolder(private val rootView: View, private val listener: ProfileClickListener) : ProfileViewHolder(rootView), View.OnClickListener {
    private val avatarView: ImageView
    private val nicknameView: TextView

    init {
        val viewBinding = ProfileBinding.bind(rootView)
        avatarView = viewBinding.portraitImage
        nicknameView = viewBinding.nicknameText
        avatarView.setOnClickListener(this)
        nicknameView.setOnClickListener(this)
    }

    fun setAvatar(bitmap: Bitmap) {
        avatarView.setImageBitmap(bitmap)
    }

    fun setRoundedAvatar(bitmap: Bitmap) {
        val rounded: RoundedBitmapDrawable = RoundedBitmapDrawableFactory.create(rootView.resources, bitmap)
        // The corner radius is an eighth of the shorter side, so a 300 by 300 bitmap gets 37.5
        // pixel corners.
        rounded.cornerRadius = Math.min(bitmap.width, bitmap.height) / 8.0f
        avatarView.setImageDrawable(rounded)
    }

    fun setNickname(nickname: String) {
        nicknameView.text = nickname
    }

    /**
     * Both id checks run in turn. A null view, or an id that matches neither view, does nothing.
     */
    override fun onClick(v: View?) {
        if(v?.id == R.id.fragment_profile_portrait_iv) {
            listener.onAvatarClick()
        }

        if(v?.id == R.id.fragment_profile_nickname_tv) {
            listener.onNicknameClick()
        }
    }
}
