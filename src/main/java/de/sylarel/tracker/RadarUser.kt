package de.sylarel.tracker

/**
 * Nullable fields may be absent; role, avatarType and avatarImageUrl fall back to defaults when
 * omitted.
 */
data class RadarUser(
    val id: String,
    val username: String,
    val role: String = "user",
    val avatar: String,
    val avatarType: String = "emoji",
    val avatarImageUrl: String? = null,
    val color: String,
    val lat: Double,
    val lon: Double,
    val altitude: Double?,
    val speedKmh: Float,
    val accuracy: Float?,
    val bearing: Float?,
    val batteryLevel: Int?,
    val lastSeen: String?,
    val timeAgo: String,
    val isOnline: Boolean
)
