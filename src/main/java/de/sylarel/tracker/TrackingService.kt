/*
 * Runs a foreground location service that, once started, listens to every listed location provider
 * that exists and is enabled, sends each fix to the server through NetworkClient, and keeps run
 * figures in companion fields that other screens read. onStartCommand dispatches on the intent
 * action: ACTION_START begins sharing only when not already running, ACTION_FORCE_UPDATE resends
 * the best known fix, and ACTION_STOP marks the user offline and tears down updates, wake lock and
 * the foreground notification. A main-looper handler drives a heartbeat that resends the position
 * and polls for chat messages at the location interval. Every send refreshes the ongoing
 * notification and broadcasts BROADCAST_LOCATION_UPDATE with count, time and last position.
 */
package de.sylarel.tracker

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.Service
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.BatteryManager
import android.os.Build
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import android.os.PowerManager
import android.util.Log
import androidx.core.app.NotificationCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import org.json.JSONObject

/**
 * The service is its own LocationListener, so one removeUpdates(this) unregisters every provider
 * it subscribed to.
 */
class TrackingService : Service(), LocationListener {

    /**
     * Both the heartbeat runnable and the location callbacks run on the main looper.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var periodicRunnable: Runnable? = null
    /**
     * Not reference counted, so a single release frees it no matter how often acquire was called.
     */
    private var wakeLock: PowerManager.WakeLock? = null
    private lateinit var prefs: AppPreferences
    private lateinit var networkClient: NetworkClient
    private lateinit var locationManager: LocationManager

    companion object {
        private const val TAG = "TrackingService"
        const val CHANNEL_ID = "sylarel_multiuser_channel"
        const val MSG_CHANNEL_ID = "sylarel_push_messages_channel"

        const val NOTIFICATION_ID = 1001
        const val BROADCAST_LOCATION_UPDATE = "de.sylarel.tracker.LOCATION_UPDATE"
        const val ACTION_START = "de.sylarel.tracker.ACTION_START"
        const val ACTION_STOP = "de.sylarel.tracker.ACTION_STOP"
        const val ACTION_FORCE_UPDATE = "de.sylarel.tracker.ACTION_FORCE_UPDATE"

        /**
         * Companion fields outlive a single service instance; startSharing resets the run figures,
         * while stopSharing leaves them so the last run stays readable.
         */
        var isRunning = false
            private set

        var latestLocation: Location? = null
            private set

        var latestTimeStr: String = "Warte auf GPS..."
            private set

        var currentUpdatesCount: Int = 0
            private set

        // Figures of the current sharing run, for the statistics screen
        var runStartMillis = 0L
            private set
        var runDistanceMeters = 0.0
            private set
        var runMaxSpeedKmh = 0f
            private set
    }

    /**
     * Previous fix for the distance sum; null at start so the first fix adds no distance.
     */
    private var lastRunFix: Location? = null

    /** -1 until the first check has taken the newest id, so older messages raise no notification. */
    private var lastBackgroundMessageId = -1L

    /**
     * Channels are created here so they exist before startForeground posts to CHANNEL_ID; the wake
     * lock is only created, not acquired.
     */
    override fun onCreate() {
        super.onCreate()
        prefs = AppPreferences(this)
        networkClient = NetworkClient(this)
        locationManager = getSystemService(Context.LOCATION_SERVICE) as LocationManager
        createNotificationChannels()

        val powerManager = getSystemService(Context.POWER_SERVICE) as PowerManager
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "SylarelMultiUser:WakeLock").apply {
            setReferenceCounted(false)
        }
    }

    /**
     * A null intent, as a sticky restart delivers, matches no branch and just returns
     * START_STICKY, so sharing is not resumed here.
     */
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        val action = intent?.action

        if (action == ACTION_STOP) {
            stopSharing()
            return START_NOT_STICKY
        }

        // A force update while stopped is ignored and falls through to the final START_STICKY.
        if (action == ACTION_FORCE_UPDATE && isRunning) {
            triggerInstantLocationCheck()
            return START_STICKY
        }

        // A repeated START while running is ignored, so counters and timers are not reset mid-run.
        if (action == ACTION_START && !isRunning) {
            startSharing()
        }

        return START_STICKY
    }

    private fun startSharing() {
        isRunning = true
        prefs.isSharing = true
        currentUpdatesCount = 0
        runStartMillis = System.currentTimeMillis()
        runDistanceMeters = 0.0
        runMaxSpeedKmh = 0f
        lastRunFix = null
        latestTimeStr = "GPS wird initialisiert..."
        // Timeout of 86,400,000 ms, so the lock drops after one day even if stopSharing never
        // runs.
        wakeLock?.acquire(24 * 60 * 60 * 1000L)

        val notification = buildNotification("🛰️ Live-Standort wird geteilt", "${prefs.avatar} ${prefs.username} • Bereit für Übertragung")
        
        // From Q on, the location service type is passed explicitly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION)
        } else {
            startForeground(NOTIFICATION_ID, notification)
        }

        networkClient.registerOrUpdateUser(prefs.username, prefs.avatar, prefs.userColor)
        requestLocationUpdates()

        // Feeding the cached fix through onLocationChanged sends a position at once instead of
        // waiting for the first provider callback.
        val initialLoc = getBestLastKnownLocation()
        if (initialLoc != null) {
            Log.d(TAG, "Found initial last known location: lat=${initialLoc.latitude}, lon=${initialLoc.longitude}")
            onLocationChanged(initialLoc)
        } else {
            latestTimeStr = "Suche GPS-Signal..."
            broadcastStatus()
        }

        // The first call runs while lastBackgroundMessageId is -1, which only sets the baseline
        // id.
        checkIncomingMessages()
        startHeartbeatTimer()
    }

    /**
     * Checks the same provider list as requestLocationUpdates. Example: GPS fix at 100000 ms with
     * 30 m accuracy, then a network fix at 160000 ms with 500 m wins by being newer; a passive fix
     * at 90000 ms with 10 m then wins, being 70000 ms older (within 120000) and more accurate.
     */
    private fun getBestLastKnownLocation(): Location? {
        var bestLocation: Location? = null
        val providers = listOf(
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER,
            "fused"
        )

        for (provider in providers) {
            try {
                // Providers the device lacks, including the "fused" name, are skipped rather than
                // queried.
                if (locationManager.allProviders.contains(provider) && locationManager.isProviderEnabled(provider)) {
                    val loc = locationManager.getLastKnownLocation(provider)
                    if (loc != null) {
                        // Prefer newer fixes; an older fix only wins if it is more accurate and at
                        // most two minutes older
                        if (bestLocation == null || loc.time > bestLocation.time ||
                            (loc.hasAccuracy() && loc.accuracy < bestLocation.accuracy && bestLocation.time - loc.time <= 2 * 60 * 1000L)) {
                            bestLocation = loc
                        }
                    }
                }
            } catch (e: SecurityException) {
                Log.w(TAG, "Permission missing for provider $provider: ${e.message}")
            } catch (e: Exception) {
                Log.w(TAG, "Could not check provider $provider: ${e.message}")
            }
        }
        return bestLocation
    }

    private fun requestLocationUpdates() {
        // Seconds from preferences with a floor of 5000 ms: 3 s gives 5000 ms, 30 s gives 30000
        // ms.
        val intervalMs = (prefs.intervalSeconds * 1000L).coerceAtLeast(5000L)

        val providers = listOf(
            LocationManager.GPS_PROVIDER,
            LocationManager.NETWORK_PROVIDER,
            LocationManager.PASSIVE_PROVIDER,
            "fused"
        )

        for (provider in providers) {
            try {
                if (locationManager.allProviders.contains(provider) && locationManager.isProviderEnabled(provider)) {
                    // Minimum distance 0 means updates come by time only; each registered provider
                    // delivers its own fixes, and each one triggers a send.
                    locationManager.requestLocationUpdates(
                        provider,
                        intervalMs,
                        0f,
                        this,
                        Looper.getMainLooper()
                    )
                    Log.d(TAG, "Registered location updates for provider: $provider")
                }
            } catch (e: Exception) {
                Log.w(TAG, "Failed to register updates for $provider: ${e.message}")
            }
        }
    }

    private fun startHeartbeatTimer() {
        // Removing any earlier runnable first keeps a second start from running two chains in
        // parallel.
        stopHeartbeatTimer()
        val intervalMs = (prefs.intervalSeconds * 1000L).coerceAtLeast(5000L)

        periodicRunnable = object : Runnable {
            override fun run() {
                // Once isRunning is false the runnable stops reposting, ending the chain.
                if (!isRunning) return
                Log.d(TAG, "Heartbeat timer triggered")
                triggerInstantLocationCheck()
                checkIncomingMessages()
                handler.postDelayed(this, intervalMs)
            }
        }
        // The first tick fires after one full interval, not immediately.
        handler.postDelayed(periodicRunnable!!, intervalMs)
    }

    private fun stopHeartbeatTimer() {
        periodicRunnable?.let { handler.removeCallbacks(it) }
        periodicRunnable = null
    }

    /**
     * Falls back to the last sent fix; with neither available nothing is sent.
     */
    private fun triggerInstantLocationCheck() {
        val best = getBestLastKnownLocation()
        if (best != null) {
            sendLocationToServer(best)
        } else {
            latestLocation?.let { sendLocationToServer(it) }
        }
    }

    override fun onLocationChanged(location: Location) {
        latestLocation = location
        sendLocationToServer(location)
    }

    /**
     * Also called from the heartbeat, so latestLocation is set here too. Speed is m/s times 3.6:
     * 10 m/s becomes 36 km/h. Distance adds straight-line steps between consecutive fixes in
     * arrival order, whichever provider they came from.
     */
    private fun sendLocationToServer(location: Location) {
        latestLocation = location
        val speedKmh = if (location.hasSpeed()) location.speed * 3.6f else 0f
        lastRunFix?.let { runDistanceMeters += it.distanceTo(location) }
        lastRunFix = location
        runMaxSpeedKmh = maxOf(runMaxSpeedKmh, speedKmh)
        latestTimeStr = SimpleDateFormat("HH:mm:ss", Locale.GERMANY).format(Date())

        // Without a stored id, one is built from the name: "Blue Fox" becomes "usr_blue_fox".
        val userId = prefs.userId ?: "usr_${prefs.username.lowercase().replace(" ", "_")}"

        // Altitude, accuracy and bearing go as null when the fix lacks them.
        networkClient.sendLiveLocation(
            userId,
            prefs.username,
            prefs.avatar,
            prefs.userColor,
            location.latitude,
            location.longitude,
            if (location.hasAltitude()) location.altitude else null,
            speedKmh,
            if (location.hasAccuracy()) location.accuracy else null,
            if (location.hasBearing()) location.bearing else null,
            getBatteryLevel(),
            object : NetworkClient.NetworkCallback {
                override fun onSuccess(response: JSONObject) {
                    // The count rises only on a confirmed send, while the distance and speed
                    // figures above are updated before the request.
                    currentUpdatesCount++
                    latestTimeStr = SimpleDateFormat("HH:mm:ss", Locale.GERMANY).format(Date())
                    updateNotification()
                    broadcastStatus()
                }

                override fun onError(errorMessage: String) {
                    Log.e(TAG, "Transmission error: $errorMessage")
                    // An error containing "gesperrt" (any case) or "403" ends sharing and tells
                    // the user with a push notification.
                    if (errorMessage.contains("gesperrt", true) || errorMessage.contains("403")) {
                        stopSharing()
                        showPushNotification("⚠️ Account gesperrt", "Standortfreigabe wurde deaktiviert.")
                    }
                    broadcastStatus(errorMessage)
                }
            }
        )
        // The notification and broadcast are refreshed right away, before the server answers;
        // onSuccess repeats them with the new count.
        updateNotification()
        broadcastStatus()
    }

    private fun checkIncomingMessages() {
        val myId = prefs.userId ?: ""
        networkClient.fetchMessages(
            maxOf(0L, lastBackgroundMessageId),
            "all",
            null,
            object : NetworkClient.NetworkCallback {
                override fun onSuccess(response: JSONObject) {
                    // Without a messages array nothing changes; on a first check the id stays -1,
                    // so the next poll is again a first check.
                    val messages = response.optJSONArray("messages") ?: return
                    val firstCheck = lastBackgroundMessageId < 0
                    // On the first check all returned ids only move the baseline forward and raise
                    // no notification. Example: ids 5 and 7 set it to 7 silently; a later id 8
                    // from someone else notifies.
                    if (firstCheck) lastBackgroundMessageId = 0L
                    for (i in 0 until messages.length()) {
                        val m = messages.getJSONObject(i)
                        val msgId = m.optLong("id")
                        // Only ids above the stored one count, so a lower id arriving later is
                        // skipped.
                        if (msgId > lastBackgroundMessageId) {
                            lastBackgroundMessageId = msgId
                            val senderName = m.optString("sender_name")
                            val senderId = m.optString("sender_id")
                            val msgText = m.optString("message")
                            val msgType = m.optString("message_type", "text")

                            // Own messages are filtered by id or by matching username.
                            if (!firstCheck && senderId != myId && senderName != prefs.username) {
                                val notifText = if (msgType == "voice") "🎤 Sprachnachricht" else msgText
                                showPushNotification("💬 Neue Nachricht von $senderName", notifText, senderId, senderName)
                            }
                        }
                    }
                }
                // Poll errors are ignored; the stored id stays, so the next tick retries from the
                // same point.
                override fun onError(errorMessage: String) {}
            }
        )
    }

    /**
     * Request code and notification id come from the clock modulo 10000 and 100000, so each
     * notification normally gets its own entry; values repeat as the clock passes the modulus.
     * Target extras are added only for a non-empty sender id, so the account notice opens the chat
     * without a target.
     */
    private fun showPushNotification(title: String, text: String, targetUserId: String? = null, targetUserName: String? = null) {
        val intent = Intent(this, ChatActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            if (!targetUserId.isNullOrEmpty()) {
                putExtra("target_user_id", targetUserId)
                putExtra("target_user_name", targetUserName)
            }
        }
        val pendingIntent = PendingIntent.getActivity(this, (System.currentTimeMillis() % 10000).toInt(), intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val notification = NotificationCompat.Builder(this, MSG_CHANNEL_ID)
            .setContentTitle(title)
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_gps)
            .setAutoCancel(true)
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setContentIntent(pendingIntent)
            .build()
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.notify((System.currentTimeMillis() % 100000).toInt(), notification)
    }

    /**
     * Returns battery percent; any failure yields null, sent as no battery value.
     */
    private fun getBatteryLevel(): Int? {
        return try {
            val batteryManager = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
            batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Location extras are added only once a fix exists; speed and accuracy default to 0 when the
     * fix lacks them.
     */
    private fun broadcastStatus(errorMsg: String? = null) {
        val intent = Intent(BROADCAST_LOCATION_UPDATE).apply {
            putExtra("is_running", isRunning)
            putExtra("updates_count", currentUpdatesCount)
            putExtra("last_time", latestTimeStr)
            if (errorMsg != null) {
                putExtra("error_message", errorMsg)
            }
            latestLocation?.let {
                putExtra("lat", it.latitude)
                putExtra("lon", it.longitude)
                val speed = if (it.hasSpeed()) it.speed * 3.6f else 0f
                putExtra("speed", speed)
                putExtra("accuracy", if (it.hasAccuracy()) it.accuracy else 0f)
            }
        }
        sendBroadcast(intent)
    }

    private fun stopSharing() {
        // Cleared first so a heartbeat run already queued returns without resending.
        isRunning = false
        prefs.isSharing = false
        stopHeartbeatTimer()

        val userId = prefs.userId ?: "usr_${prefs.username.lowercase().replace(" ", "_")}"
        
        networkClient.setUserOffline(userId, prefs.username, object : NetworkClient.NetworkCallback {
            override fun onSuccess(response: JSONObject) {
                Log.d(TAG, "User marked as offline on server successfully")
            }
            override fun onError(errorMessage: String) {
                Log.w(TAG, "Could not set user offline on server: $errorMessage")
            }
        })

        try {
            locationManager.removeUpdates(this)
        } catch (e: Exception) {}
        
        wakeLock?.let {
            if (it.isHeld) it.release()
        }

        // Broadcast after teardown so receivers see is_running as false.
        stopForeground(STOP_FOREGROUND_REMOVE)
        stopSelf()
        broadcastStatus()
    }

    /**
     * Reusing NOTIFICATION_ID replaces the foreground notification in place. Speed uses the German
     * locale: 12.34 km/h shows as "12,3 km/h".
     */
    private fun updateNotification() {
        val loc = latestLocation
        val speedKmh = if (loc != null && loc.hasSpeed()) loc.speed * 3.6f else 0f
        val avatar = prefs.avatar
        val username = prefs.username
        
        val contentTitle = "🛰️ Live-Standort wird geteilt"
        val contentText = "$avatar $username • ${currentUpdatesCount} Updates • Letztes: $latestTimeStr (${String.format(Locale.GERMANY, "%.1f km/h", speedKmh)})"
        
        val notification = buildNotification(contentTitle, contentText)
        val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        nm.notify(NOTIFICATION_ID, notification)
    }

    private fun buildNotification(contentTitle: String, contentText: String): Notification {
        val openIntent = Intent(this, MainActivity::class.java).apply {
            flags = Intent.FLAG_ACTIVITY_SINGLE_TOP
        }
        // Request codes 0 and 1 keep the open and stop PendingIntents apart.
        val pendingOpen = PendingIntent.getActivity(this, 0, openIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        // The stop action sends ACTION_STOP back into onStartCommand.
        val stopIntent = Intent(this, TrackingService::class.java).apply { action = ACTION_STOP }
        val pendingStop = PendingIntent.getService(this, 1, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)

        return NotificationCompat.Builder(this, CHANNEL_ID)
            .setContentTitle(contentTitle)
            .setContentText(contentText)
            .setSmallIcon(R.drawable.ic_gps)
            .setContentIntent(pendingOpen)
            .addAction(R.drawable.ic_stop, "Freigabe beenden", pendingStop)
            .setOngoing(true)
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .build()
    }

    private fun createNotificationChannels() {
        // Channels exist only from O on; older versions ignore the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val loc = NotificationChannel(CHANNEL_ID, "Multi-User Live Standort", NotificationManager.IMPORTANCE_LOW).apply {
                description = "Live Standortübertragung an den Server"
            }
            val msg = NotificationChannel(MSG_CHANNEL_ID, "Messenger & Chat Benachrichtigungen", NotificationManager.IMPORTANCE_HIGH).apply {
                description = "Push-Benachrichtigungen für neue Chat- & Direktnachrichten"
                enableVibration(true)
            }
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            nm.createNotificationChannel(loc)
            nm.createNotificationChannel(msg)
        }
    }

    /**
     * Started service only; binding is not supported.
     */
    override fun onBind(intent: Intent?): IBinder? = null
    /**
     * Covers destruction without ACTION_STOP: it stops the timer, updates and wake lock, but does
     * not mark the user offline or change prefs.isSharing.
     */
    override fun onDestroy() {
        super.onDestroy()
        isRunning = false
        stopHeartbeatTimer()
        try {
            locationManager.removeUpdates(this)
        } catch (e: Exception) {}
        wakeLock?.let { if (it.isHeld) it.release() }
    }
}
