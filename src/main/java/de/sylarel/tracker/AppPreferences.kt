/*
 * Wraps one private SharedPreferences file as typed properties. It covers the user's identity,
 * avatar, role and token, plus the server and location-sharing settings. Each getter reads the
 * file anew and each setter writes with apply(). That saves asynchronously, but the next read in
 * this process already sees the new value. Getters fall back to fixed defaults when a key is
 * missing, and some setters trim their input.
 */
package de.sylarel.tracker

import android.content.Context
import android.content.SharedPreferences

class AppPreferences(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences("sylarel_tracker_prefs", Context.MODE_PRIVATE)

    // Benutzer-Authentifizierung
    var userId: String?
        get() = prefs.getString("user_id", null)
        set(value) = prefs.edit().putString("user_id", value).apply()

    /**
     * While the key is unset, each read draws a new random default. Two reads before the first set
     * can therefore return different names, such as "Benutzer_4821" and then "Benutzer_1307".
     */
    var username: String
        get() = prefs.getString("username", "Benutzer_" + (1000..9999).random()) ?: "Gast"
        set(value) = prefs.edit().putString("username", value.trim()).apply()

    var avatar: String
        get() = prefs.getString("avatar", "🚀") ?: "🚀"
        set(value) = prefs.edit().putString("avatar", value).apply()

    var avatarType: String
        get() = prefs.getString("avatar_type", "emoji") ?: "emoji"
        set(value) = prefs.edit().putString("avatar_type", value).apply()

    /**
     * Setting null through putString removes the key, so the next read returns null again.
     */
    var avatarImageUrl: String?
        get() = prefs.getString("avatar_image_url", null)
        set(value) = prefs.edit().putString("avatar_image_url", value).apply()

    var userColor: String
        get() = prefs.getString("user_color", "#00F5D4") ?: "#00F5D4"
        set(value) = prefs.edit().putString("user_color", value).apply()

    var userRole: String
        get() = prefs.getString("user_role", "user") ?: "user"
        set(value) = prefs.edit().putString("user_role", value).apply()

    var authToken: String?
        get() = prefs.getString("auth_token", null)
        set(value) = prefs.edit().putString("auth_token", value).apply()

    /**
     * Only the token and the role change. userId, username and avatar are kept. Afterwards isAdmin
     * and isBanned both read false.
     */
    fun clearAuth() {
        prefs.edit()
            .remove("auth_token")
            .putString("user_role", "user")
            .apply()
    }

    /**
     * Compared without regard to case, like the role badge in the admin list.
     */
    val isAdmin: Boolean
        get() = userRole.equals("admin", ignoreCase = true)

    val isBanned: Boolean
        get() = userRole.equals("gesperrt", ignoreCase = true)


    // Server/Tracker-Einstellungen
    var serverUrl: String
        get() = prefs.getString("server_url", "https://tracker.example") ?: "https://tracker.example"
        set(value) = prefs.edit().putString("server_url", value.trim().trimEnd('/')).apply()

    /**
     * The value is trimmed before saving. The default comes back only while the key has never been
     * set.
     */
    var apiKey: String
        get() = prefs.getString("api_key", "YOUR_API_KEY") ?: "YOUR_API_KEY"
        set(value) = prefs.edit().putString("api_key", value.trim()).apply()

    /**
     * Read as an Int with a default of 30 when unset. Any value given to the setter is stored as
     * it is.
     */
    var intervalSeconds: Int
        get() = prefs.getInt("interval_seconds", 30)
        set(value) = prefs.edit().putInt("interval_seconds", value).apply()

    var isSharing: Boolean
        get() = prefs.getBoolean("is_sharing", false)
        set(value) = prefs.edit().putBoolean("is_sharing", value).apply()

    /**
     * Stored as a plain string. The format is whatever the caller writes, and the value is null
     * until the first write.
     */
    var lastSentTimestamp: String?
        get() = prefs.getString("last_sent_timestamp", null)
        set(value) = prefs.edit().putString("last_sent_timestamp", value).apply()
}
