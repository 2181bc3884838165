/*
 * Checks RadarActivity's map. Locations for two users are posted straight to the stub server, and
 * one of them is then reported offline. After that, the map must show a marker for each user while
 * counting only one as online. A tap on anna's marker must fill the detail card, and the card's
 * chat button must open ChatActivity aimed at her.
 */
package de.sylarel.tracker

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.widget.TextView
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.osmdroid.views.MapView
import org.osmdroid.views.overlay.Marker
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RadarActivityTest {
    @get:Rule val server = StubServer()

    /**
     * Posts a location as the given user, with speed 12.34. When battery is null, accuracy is sent
     * as null too, so one user has neither value.
     */
    private fun share(id: String, name: String, lat: Double, lon: Double, battery: Int?) =
        server.call("POST", "/api/location", server.json("user_id" to id, "username" to name, "avatar" to "🦊", "color" to "#F72585",
            "lat" to lat, "lon" to lon, "speed" to 12.34, "accuracy" to battery?.let { 7.6 }, "battery_level" to battery))

    @Test
    fun markersPerUserAndATapFillsTheCardAndOpensTheChat() {
        share("u1", "anna", 52.52, 13.40, 81)
        share("u2", "ben", 52.50, 13.30, null)
        // ben is marked offline but keeps his marker: two markers, while the count reads "1
        // online".
        server.call("POST", "/api/users/offline", server.json("user_id" to "u2"))
        val activity = Robolectric.buildActivity(RadarActivity::class.java).setup().get()
        val map = activity.findViewById<MapView>(R.id.mapView)
        waitUntil("markers") { map.overlays.filterIsInstance<Marker>().size == 2 }
        assertEquals("1 online", activity.findViewById<TextView>(R.id.tvOnlineCount).text.toString())

        val anna = map.overlays.filterIsInstance<Marker>().first { it.title == "anna" }
        // Zoom and center are set so anna's marker is on screen. Drawing the map gives it its
        // screen position.
        map.controller.setZoom(10.0)
        map.controller.setCenter(anna.position)
        // markers learn their place on the screen when the map is drawn
        map.draw(Canvas(Bitmap.createBitmap(map.width, map.height, Bitmap.Config.ARGB_8888)))
        val p = map.projection.toPixels(anna.position, null)
        // Aims at the middle of the icon, half its height above the geographic point, where a
        // bottom-anchored icon has its centre.
        val y = (p.y - anna.icon.intrinsicHeight / 2).toFloat()
        val t = SystemClock.uptimeMillis()
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, p.x.toFloat(), y, 0))
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, p.x.toFloat(), y, 0))
        // A single tap is confirmed only after the double-tap timeout passes with no second tap,
        // so the clock is moved past it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 100L))

        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.selectedUserCard).visibility)
        fun card(id: Int) = activity.findViewById<TextView>(id).text.toString()
        // 12.34 is shown as "12,3 km/h", accuracy 7.6 is rounded to "± 8 m", and battery is shown
        // as a percentage.
        assertEquals(listOf("anna", "gerade eben", "12,3 km/h", "81 %", "± 8 m"),
            listOf(card(R.id.tvSelectedUsername), card(R.id.tvSelectedTimeAgo), card(R.id.tvSelectedSpeed),
                card(R.id.tvSelectedBattery), card(R.id.tvSelectedAccuracy)))

        activity.findViewById<View>(R.id.btnChatWithUser).performClick()
        val chat = shadowOf(activity).nextStartedActivity
        assertEquals(ChatActivity::class.java.name, chat.component!!.className)
        assertEquals("u1", chat.getStringExtra("target_user_id"))
        assertEquals("anna", chat.getStringExtra("target_user_name"))
    }
}
