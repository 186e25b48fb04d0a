/*
 * One row of the message list: a view type plus whichever payload that type binds, with the unused
 * payload fields left null.
 */
package app.message

import com.dorrinia.android.common_models.moshi.InvitationMoshi
import com.dorrinia.android.common_models.moshi.MessageContentMoshi

class MessageItem(
    val type: MessageViewType? = null,
    val deviceContent: MessageContentMoshi? = null,
    val notificationContent: MessageContentMoshi? = null,
    val invitation: InvitationMoshi? = null,
    private val title: String? = null
)
