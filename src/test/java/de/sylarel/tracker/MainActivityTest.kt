/*
 * Exercises MainActivity with the StubServer rule. It covers the profile shown from stored
 * preferences, the role refresh from the server, the limits on banned accounts, the permission
 * flow before sharing starts, and a full sharing run that ends in StatsActivity. Robolectric does
 * not run started services by itself. The tests take each started intent from the application's
 * shadow and drive TrackingService themselves with that intent. Prefs are changed before each
 * launch, because a newly built activity reads them when it is set up.
 */
package de.sylarel.tracker

import android.Manifest
import android.app.Application
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    @get:Rule val server = StubServer()
    private val app: Application = RuntimeEnvironment.getApplication()

    /**
     * Builds a new activity and takes it through setup, so each call shows the prefs as they stand
     * at that moment.
     */
    private fun launch(): ActivityController<MainActivity> = Robolectric.buildActivity(MainActivity::class.java).setup()

    @Test
    fun storedProfileIsShownAndAdminButtonOnlyForAdmins() {
        // An admin profile: the badge must read ADMIN in #F5A623, and the admin button must be
        // visible.
        server.prefs.apply { username = "Mara"; avatar = "🦊"; userColor = "#F72585"; userRole = "admin" }
        var activity = launch().get()
        assertEquals("Mara", activity.findViewById<android.widget.TextView>(R.id.tvUsername).text.toString())
        val badge = activity.findViewById<android.widget.TextView>(R.id.tvUserRoleBadge)
        assertEquals("ADMIN", badge.text.toString())
        assertEquals(android.graphics.Color.parseColor("#F5A623"), badge.currentTextColor)
        assertEquals("🦊", activity.findViewById<android.widget.TextView>(R.id.tvUserAvatar).text.toString())
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.btnAdminPanel).visibility)
        // Only the host of the stub's URL is shown, without scheme or port.
        assertEquals("127.0.0.1", activity.findViewById<android.widget.TextView>(R.id.tvServerDomain).text.toString())

        // With the role "user", a new launch shows USER and hides the admin button entirely
        // (GONE).
        server.prefs.userRole = "user"
        activity = launch().get()
        assertEquals("USER", activity.findViewById<android.widget.TextView>(R.id.tvUserRoleBadge).text.toString())
        assertEquals(View.GONE, activity.findViewById<View>(R.id.btnAdminPanel).visibility)
    }

    @Test
    fun resumeFollowsTheServersRoleAndDropsARefusedToken() {
        val anna = server.register("anna")
        server.loginApp(anna)
        // The role is raised on the server with the admin token. Launching lets the activity fetch
        // the role and write "admin" into prefs.
        server.call("POST", "/api/admin/users/${anna.getJSONObject("user").getString("id")}/role",
            server.json("role" to "admin"), server.adminToken())
        launch()
        waitUntil("role from server") { server.prefs.userRole == "admin" }

        // A token the server refuses. The activity clears it, and the role stored in prefs drops
        // back to "user".
        server.prefs.authToken = "not-a-token"
        launch()
        waitUntil("token cleared") { server.prefs.authToken == null }
        assertEquals("user", server.prefs.userRole)
    }

    @Test
    fun bannedAccountCantStartSharingButCanStopIt() {
        server.prefs.userRole = "gesperrt"
        var activity = launch().get()
        // A banned role only gets the toast. No service intent is started.
        activity.findViewById<View>(R.id.btnToggleSharing).performClick()
        assertEquals("Dein Account ist gesperrt. Keine Standortübertragung möglich.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedService)

        // banned while a sharing run goes on
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        server.prefs.userRole = "user"
        // A real sharing run, started while the role is still "user": flags 0, startId 1.
        Robolectric.buildService(TrackingService::class.java, Intent().setAction(TrackingService.ACTION_START)).create().startCommand(0, 1)
        server.prefs.userRole = "gesperrt"
        activity = launch().get()
        // Banned while the run goes on, the toggle still sends ACTION_STOP, so stopping is never
        // blocked.
        activity.findViewById<View>(R.id.btnToggleSharing).performClick()
        assertEquals(TrackingService.ACTION_STOP, shadowOf(app).nextStartedService.action)
    }

    @Test
    fun missingPermissionsAreAskedForAndAGrantedLocationIsEnough() {
        val activity = launch().get()
        val toggle = activity.findViewById<View>(R.id.btnToggleSharing)
        toggle.performClick()
        var asked = shadowOf(activity).lastRequestedPermission
        assertTrue(asked.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        // Every permission is denied (-1). The toast appears and no service is started.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(asked.requestedPermissions.size) { -1 })
        assertEquals("Standort-Berechtigung ist für das Live-Radar erforderlich.", ShadowToast.getTextOfLatestToast())
        assertNull(shadowOf(app).nextStartedService)

        // location granted before, only the notification permission asked and denied
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
        toggle.performClick()
        asked = shadowOf(activity).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), asked.requestedPermissions.toList())
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
        assertEquals(TrackingService.ACTION_START, shadowOf(app).nextStartedService.action)
    }

    @Test
    fun sharingSendsFixesAndStopShowsTheRunStatistics() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.POST_NOTIFICATIONS)
        val bob = server.register("bob")
        server.loginApp(bob)
        val bobId = bob.getJSONObject("user").getString("id")
        val controller = launch()
        val activity = controller.get()
        val toggle = activity.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnToggleSharing)

        toggle.performClick()
        val start = shadowOf(app).nextStartedService
        assertEquals(TrackingService.ACTION_START, start.action)
        // The service is built from the intent the activity started.
        val service = Robolectric.buildService(TrackingService::class.java, start).create().startCommand(0, 1)
        val locationManager = app.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        // Waits until the first fix reaches the server as last_lat.
        shadowOf(locationManager).simulateLocation(fix(52.5200, 13.4050, 10f))
        waitUntil("fix on server") { server.user(bobId)?.optDouble("last_lat") == 52.52 }
        // Moves the main looper's clock 30 seconds forward between the two fixes.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(30))
        // 0.009° north of the first fix is about 1.00 km at 111.2 km per degree. 20 m/s is 72
        // km/h.
        shadowOf(locationManager).simulateLocation(fix(52.5290, 13.4050, 20f))
        // Coordinates are shown with four decimals and decimal commas.
        waitUntil("second fix") { activity.findViewById<android.widget.TextView>(R.id.tvCoordinates).text == "52,5290, 13,4050" }
        assertEquals(1, server.user(bobId)!!.getInt("is_active"))
        // The count shown must equal the service's static counter.
        assertEquals("${TrackingService.currentUpdatesCount} Updates", activity.findViewById<android.widget.TextView>(R.id.tvUpdatesCount).text.toString())
        assertEquals("72,0 km/h", activity.findViewById<android.widget.TextView>(R.id.tvCurrentSpeed).text.toString())
        assertEquals("FREIGABE BEENDEN", toggle.text.toString())

        toggle.performClick()
        val stop = shadowOf(app).nextStartedService
        assertEquals(TrackingService.ACTION_STOP, stop.action)
        // The same service receives the stop intent as startId 2. The server then marks bob
        // inactive.
        service.withIntent(stop).startCommand(0, 2)
        waitUntil("offline on server") { server.user(bobId)!!.getInt("is_active") == 0 }
        assertEquals("Freigabe inaktiv", activity.findViewById<android.widget.TextView>(R.id.tvStatusTitle).text.toString())

        // Stopping the run opens StatsActivity, carrying the run's figures in the intent.
        val statsIntent = shadowOf(activity).nextStartedActivity
        assertEquals(StatsActivity::class.java.name, statsIntent.component!!.className)
        val stats = Robolectric.buildActivity(StatsActivity::class.java, statsIntent).setup().get()
        // About 1.0007 km covered is shown as "1,00 km". The top speed is that of the 20 m/s fix.
        assertEquals("1,00 km", stats.findViewById<android.widget.TextView>(R.id.tvFinalDistance).text.toString())
        assertEquals("72,0 km/h", stats.findViewById<android.widget.TextView>(R.id.tvFinalMaxSpeed).text.toString())
        assertTrue(stats.findViewById<android.widget.TextView>(R.id.tvFinalDuration).text.matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
        assertTrue(stats.findViewById<android.widget.TextView>(R.id.tvFinalAvgSpeed).text.endsWith(" km/h"))
        // The map button opens the server URL in a view intent and then finishes the stats screen.
        stats.findViewById<View>(R.id.btnViewOnMap).performClick()
        val browse = shadowOf(stats).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, browse.action)
        assertEquals(server.url, browse.dataString)
        assertTrue(stats.isFinishing)
    }
}

/**
 * A GPS fix with the given speed in m/s and an accuracy of 5 m, stamped with the current wall
 * clock and elapsed-realtime clock.
 */
fun fix(lat: Double, lon: Double, speedMs: Float) = Location(LocationManager.GPS_PROVIDER).apply {
    latitude = lat
    longitude = lon
    speed = speedMs
    accuracy = 5f
    time = System.currentTimeMillis()
    elapsedRealtimeNanos = android.os.SystemClock.elapsedRealtimeNanos()
}
