/*
 * Receives avatar and nickname taps from AvatarViewHolder; ProfileAdapter implements it.
 */
package app.profile

interface ProfileClickListener {
    fun onNicknameClick()
    fun onAvatarClick()
}
