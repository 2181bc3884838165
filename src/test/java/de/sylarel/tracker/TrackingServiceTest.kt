/*
 * Robolectric tests run TrackingService against the Node stub server that the StubServer rule
 * starts. Before each test, startSharing registers and logs in bob, sets a 10-second interval,
 * posts an admin message and starts the service with ACTION_START. The tests then feed fixes
 * through the shadow LocationManager and send more intents through the same ServiceController.
 * They poll with waitUntil while the app's background threads talk to the server, and check
 * results through the server's user list, shadow notifications and OfflineLocationStore. After
 * each test the rule stops a service that is still running, then stops the server.
 */
package de.sylarel.tracker

import android.Manifest
import android.app.Application
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import android.os.Looper
import java.time.Duration
import java.util.concurrent.CountDownLatch
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class TrackingServiceTest {
    @get:Rule val server = StubServer()
    private val app: Application = RuntimeEnvironment.getApplication()
    private val locationManager get() = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
    /**
     * This is read again on each access, so every check sees notifications posted since the last
     * one.
     */
    private val notifications get() = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).allNotifications
    private lateinit var bobId: String
    private lateinit var service: ServiceController<TrackingService>

    @Before
    fun startSharing() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        val bob = server.register("bob")
        server.loginApp(bob)
        bobId = bob.getJSONObject("user").getString("id")
        // The heartbeat test later idles the main looper for 11 seconds, just past this interval.
        server.prefs.intervalSeconds = 10
        // This message exists before the service starts, and the heartbeat test asserts that
        // nothing is notified for it.
        server.call("POST", "/api/messages", server.json("sender_name" to "admin", "message" to "Von früher"), server.adminToken())
        service = Robolectric.buildService(TrackingService::class.java, Intent().setAction(TrackingService.ACTION_START))
            .create().startCommand(0, 1)
        assertTrue(TrackingService.isRunning)
    }

    @Test
    fun forceUpdateSendsTheBestKnownFixAtOnce() {
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(48.1371, 11.5754, 0f))
        // Sending the intent through the same controller delivers it to the running service
        // instance with a new start id.
        service.withIntent(Intent().setAction(TrackingService.ACTION_FORCE_UPDATE)).startCommand(0, 2)
        // user() returns null while bob is not listed, and optDouble yields NaN while last_lat is
        // missing, so the condition stays false until the forced fix arrives.
        waitUntil("forced fix on server") { server.user(bobId)?.optDouble("last_lat") == 48.1371 }

        // an hours-old precise fix loses to a fresh, less precise one
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(48.2, 11.6, 0f).apply { accuracy = 50f })
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true)
        // This fix is stamped 10,800,000 ms earlier, and its position differs from both GPS fixes,
        // so last_lat shows which candidate won.
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(1.0, 1.0, 0f).apply { time -= 3 * 3600_000L })
        service.withIntent(Intent().setAction(TrackingService.ACTION_FORCE_UPDATE)).startCommand(0, 3)
        waitUntil("fresh fix on server") { server.user(bobId)?.optDouble("last_lat") == 48.2 }
    }

    @Test
    fun aServiceDestroyedWithoutStopLeavesNoListenerAndStartsAgain() {
        // This destroys the service without ACTION_STOP, as when the system ends it.
        service.destroy()
        assertTrue(shadowOf(locationManager).locationUpdateListeners.isEmpty())
        val again = Robolectric.buildService(TrackingService::class.java, Intent().setAction(TrackingService.ACTION_START))
            .create().startCommand(0, 1).get()
        // The registered listener is the service object itself, and the set holds only the new
        // instance, so the destroyed one left nothing registered.
        assertEquals(setOf(again), shadowOf(locationManager).locationUpdateListeners.toSet())
    }

    @Test
    fun heartbeatNotifiesAMessageFromSomeoneElseWithADirectChat() {
        // the service's first check, which takes the chat as it was at the start, has been answered
        val checked = CountDownLatch(1)
        NetworkClient(app).fetchUsers(object : NetworkClient.NetworkCallback {
            // Both callbacks count down, so a failed request cannot leave await blocked.
            override fun onSuccess(response: JSONObject) = checked.countDown()
            override fun onError(errorMessage: String) = checked.countDown()
        })
        checked.await()
        val carol = server.register("carol")
        val carolId = carol.getJSONObject("user").getString("id")
        server.call("POST", "/api/messages", server.json("sender_id" to carolId, "sender_name" to "carol", "sender_avatar" to "🦊",
            "sender_color" to "#F72585", "message" to "Hallo Bob", "message_type" to "text"), carol.getString("token"))
        server.call("POST", "/api/messages", server.json("sender_id" to bobId, "sender_name" to "bob", "sender_avatar" to "🚀",
            "sender_color" to "#00F5D4", "message" to "Eigene", "message_type" to "text"), server.prefs.authToken)

        // Eleven seconds passes the 10-second interval set in startSharing, so the service's next
        // check falls inside this idle period.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11))
        waitUntil("chat notification") { notifications.any { it.extras.getString("android.title") == "💬 Neue Nachricht von carol" } }
        val note = notifications.first { it.extras.getString("android.title") == "💬 Neue Nachricht von carol" }
        assertEquals("Hallo Bob", note.extras.getCharSequence("android.text").toString())
        // savedIntent is the intent wrapped by the notification's PendingIntent, so tapping the
        // notification opens ChatActivity on carol's direct chat.
        val open = shadowOf(note.contentIntent).savedIntent
        assertEquals(ChatActivity::class.java.name, open.component!!.className)
        assertEquals(carolId, open.getStringExtra("target_user_id"))
        assertFalse(notifications.any { it.extras.getString("android.title")!!.contains("von bob") })
        assertFalse(notifications.any { it.extras.getString("android.title")!!.contains("von admin") })
    }

    @Test
    fun aRefusedLocationForABannedAccountStopsSharing() {
        // The admin endpoint bans bob, so the service's next location upload is refused.
        server.call("POST", "/api/admin/users/$bobId/role", server.json("role" to "gesperrt"), server.adminToken())
        shadowOf(locationManager).simulateLocation(fix(52.52, 13.405, 0f))
        waitUntil("sharing stopped") { !TrackingService.isRunning }
        assertFalse(server.prefs.isSharing)
        waitUntil("ban notification") { notifications.any { it.extras.getString("android.title") == "⚠️ Account gesperrt" } }
    }

    @Test
    fun fixesQueuedWhileOfflineAreSentOnceTheServerIsBack() {
        // The rule's URL ends in the port, and restarting on this port keeps the stored server URL
        // valid.
        val port = server.url.substringAfterLast(":").toInt()
        val store = OfflineLocationStore(app)
        server.stop()
        shadowOf(locationManager).simulateLocation(fix(50.0, 8.0, 0f))
        // With the server stopped, the fix is queued in the store instead of being sent.
        waitUntil("fix queued") { store.getQueuedBatch().isNotEmpty() }
        assertEquals(50.0, store.getQueuedBatch()[0].second.getDouble("lat"), 0.0)
        assertEquals(bobId, store.getQueuedBatch()[0].second.getString("session_id"))
        // more than one batch of 50
        repeat(60) { store.insertPoint(bobId, 50.0 + it / 1000.0, 8.0, null, 0f, null, null, null, "2026-01-01T00:00:00") }

        server.start(port)
        // This advances the main looper by one full interval before the next live fix.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        shadowOf(locationManager).simulateLocation(fix(50.1, 8.1, 0f))
        waitUntil("live fix sent") { server.user(bobId)?.optDouble("last_lat") == 50.1 }
        // The queue is checked only after the live fix has reached the server, and it must then
        // drain across at least two batches.
        waitUntil("queue sent") { store.getQueuedBatch().isEmpty() }
    }
}
