/*
 * Holds one user's last reported position, avatar and status as read from a server JSON object.
 * fromJson maps the server's snake_case keys onto typed fields, filling defaults for absent
 * values.
 */
package de.sylarel.tracker

import org.json.JSONObject

/**
 * lat and lon are never null, so a user with no reported position is placed at 0.0, 0.0; the other
 * position fields are nullable so a missing value stays distinguishable.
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
) {
    /**
     * isOnline is true only when is_active equals 1, so 0 or a missing key gives false. lastSeen
     * and timeAgo fall back to the text "Nie" instead of null.
     */
    companion object {
        /**
         * A user object from the server. isNull is true for both a missing key and JSON null;
         * those fields become Kotlin null rather than the NaN or 0 that optDouble and optInt would
         * give. timeAgo is read from timeAgoKey.
         */
        fun fromJson(obj: JSONObject, timeAgoKey: String) = RadarUser(
            id = obj.optString("id"),
            username = obj.optString("username"),
            role = obj.optString("role", "user"),
            avatar = obj.optString("avatar", "🚀"),
            avatarType = obj.optString("avatar_type", "emoji"),
            avatarImageUrl = if (!obj.isNull("avatar_image_url")) obj.optString("avatar_image_url") else null,
            color = obj.optString("color", "#00F5D4"),
            lat = obj.optDouble("last_lat", 0.0),
            lon = obj.optDouble("last_lon", 0.0),
            altitude = if (!obj.isNull("last_altitude")) obj.optDouble("last_altitude") else null,
            speedKmh = obj.optDouble("last_speed", 0.0).toFloat(),
            accuracy = if (!obj.isNull("last_accuracy")) obj.optDouble("last_accuracy").toFloat() else null,
            bearing = if (!obj.isNull("last_bearing")) obj.optDouble("last_bearing").toFloat() else null,
            batteryLevel = if (!obj.isNull("last_battery")) obj.optInt("last_battery") else null,
            lastSeen = if (!obj.isNull("last_seen")) obj.optString("last_seen") else "Nie",
            timeAgo = if (!obj.isNull(timeAgoKey)) obj.optString(timeAgoKey) else "Nie",
            isOnline = obj.optInt("is_active", 0) == 1
        )
    }
}
