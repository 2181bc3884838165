package de.sylarel.tracker

/**
 * One chat message as the server sends it. recipientId and recipientName are null for the group
 * chat; audioUrl is set for voice messages only.
 */
data class ChatMessage(
    val id: Long,
    val senderId: String,
    val senderName: String,
    val senderAvatar: String,
    val senderAvatarType: String = "emoji",
    val senderAvatarImageUrl: String? = null,
    val senderColor: String,
    val recipientId: String?,
    val recipientName: String?,
    val messageType: String = "text",
    val messageText: String,
    val audioUrl: String? = null,
    val audioDuration: Int = 0,
    val latitude: Double?,
    val longitude: Double?,
    val timeFormatted: String,
    val isMe: Boolean
)
