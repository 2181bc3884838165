package de.sylarel.tracker

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import de.sylarel.tracker.databinding.ActivityRadarBinding
import java.util.Locale
import kotlin.math.roundToInt
import org.json.JSONObject
import org.osmdroid.config.Configuration
import org.osmdroid.tileprovider.tilesource.TileSourceFactory
import org.osmdroid.util.BoundingBox
import org.osmdroid.util.GeoPoint
import org.osmdroid.views.CustomZoomButtonsController
import org.osmdroid.views.overlay.Marker

class RadarActivity : AppCompatActivity() {

    private lateinit var binding: ActivityRadarBinding
    private lateinit var prefs: AppPreferences
    private lateinit var networkClient: NetworkClient

    /** Users with a known position, as last loaded from the server. */
    private var users: List<RadarUser> = emptyList()
    private var selectedUser: RadarUser? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // osmdroid needs its configuration (and a user agent for the tile servers) before the
        // MapView is inflated.
        Configuration.getInstance().load(this, getSharedPreferences("osmdroid", Context.MODE_PRIVATE))
        Configuration.getInstance().userAgentValue = packageName

        binding = ActivityRadarBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = AppPreferences(this)
        networkClient = NetworkClient(this)

        setupMap()
        setupListeners()
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
        loadUsers()
    }

    override fun onPause() {
        super.onPause()
        binding.mapView.onPause()
    }

    private fun setupMap() {
        val map = binding.mapView
        map.setTileSource(TileSourceFactory.MAPNIK)
        map.setMultiTouchControls(true)
        // The screen has its own zoom buttons.
        map.zoomController.setVisibility(CustomZoomButtonsController.Visibility.NEVER)
        map.controller.setZoom(6.0)
        map.controller.setCenter(GeoPoint(51.1657, 10.4515)) // Mitte Deutschlands
    }

    private fun setupListeners() {
        binding.btnBack.setOnClickListener { finish() }
        binding.btnOpenChat.setOnClickListener { startActivity(Intent(this, ChatActivity::class.java)) }
        binding.btnZoomIn.setOnClickListener { binding.mapView.controller.zoomIn() }
        binding.btnZoomOut.setOnClickListener { binding.mapView.controller.zoomOut() }
        binding.btnCenterMe.setOnClickListener { centerOnMe() }
        binding.btnFitAll.setOnClickListener { fitAll() }

        binding.btnRefresh.setOnClickListener {
            loadUsers()
            // A running service sends its best fix at once, so the next reload shows it.
            if (TrackingService.isRunning) {
                startService(Intent(this, TrackingService::class.java).setAction(TrackingService.ACTION_FORCE_UPDATE))
            }
        }

        binding.btnChatWithUser.setOnClickListener {
            val user = selectedUser ?: return@setOnClickListener
            startActivity(Intent(this, ChatActivity::class.java)
                .putExtra("target_user_id", user.id)
                .putExtra("target_user_name", user.username))
        }
    }

    private fun loadUsers() {
        networkClient.fetchUsers(object : NetworkClient.NetworkCallback {
            override fun onSuccess(response: JSONObject) {
                val userList = response.optJSONArray("users") ?: return
                val loaded = mutableListOf<RadarUser>()
                for (i in 0 until userList.length()) {
                    val obj = userList.getJSONObject(i)
                    // A user who never sent a position has no place on the map.
                    if (obj.isNull("last_lat") || obj.isNull("last_lon")) continue
                    loaded.add(RadarUser.fromJson(obj, timeAgoKey = "time_ago"))
                }
                runOnUiThread {
                    if (isDestroyed) return@runOnUiThread
                    users = loaded
                    showMarkers()
                    binding.tvOnlineCount.text = "${loaded.count { it.isOnline }} online"
                    // Keep the card in step with the fresh data of the selected user.
                    selectedUser?.let { old -> loaded.find { it.id == old.id }?.let { showSelectedUser(it, center = false) } }
                }
            }

            override fun onError(errorMessage: String) {
                runOnUiThread {
                    if (isDestroyed) return@runOnUiThread
                    Toast.makeText(this@RadarActivity, "Fehler: $errorMessage", Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    private fun showMarkers() {
        val map = binding.mapView
        map.overlays.removeAll { it is Marker }
        for (user in users) {
            val marker = Marker(map)
            marker.position = GeoPoint(user.lat, user.lon)
            marker.title = user.username
            marker.icon = RadarMarkerHelper.createAvatarMarkerDrawable(
                this, user.username, user.avatar, user.color, user.isOnline, user.speedKmh, user.timeAgo
            )
            marker.setAnchor(Marker.ANCHOR_CENTER, Marker.ANCHOR_BOTTOM)
            marker.setOnMarkerClickListener { _, _ ->
                showSelectedUser(user, center = true)
                true
            }
            map.overlays.add(marker)
        }
        map.invalidate()
    }

    private fun showSelectedUser(user: RadarUser, center: Boolean) {
        selectedUser = user
        binding.tvSelectedAvatar.text = user.avatar
        binding.tvSelectedUsername.text = user.username
        binding.tvSelectedTimeAgo.text = user.timeAgo
        binding.tvSelectedSpeed.text = String.format(Locale.GERMANY, "%.1f km/h", user.speedKmh)
        binding.tvSelectedBattery.text = user.batteryLevel?.let { "$it %" } ?: "–"
        binding.tvSelectedAccuracy.text = user.accuracy?.let { "± ${it.roundToInt()} m" } ?: "–"
        binding.selectedUserCard.visibility = View.VISIBLE
        if (center) binding.mapView.controller.setCenter(GeoPoint(user.lat, user.lon))
    }

    private fun centerOnMe() {
        val location = TrackingService.latestLocation
        val point = if (location != null) {
            GeoPoint(location.latitude, location.longitude)
        } else {
            users.find { it.id == prefs.userId }?.let { GeoPoint(it.lat, it.lon) }
        }
        if (point == null) {
            Toast.makeText(this, "Dein Standort ist noch nicht bekannt", Toast.LENGTH_SHORT).show()
            return
        }
        binding.mapView.controller.setCenter(point)
    }

    private fun fitAll() {
        val points = users.map { GeoPoint(it.lat, it.lon) }
        when {
            points.isEmpty() -> Toast.makeText(this, "Keine Benutzer mit Standort", Toast.LENGTH_SHORT).show()
            points.size == 1 -> binding.mapView.controller.setCenter(points[0])
            else -> binding.mapView.zoomToBoundingBox(BoundingBox.fromGeoPoints(points), false, 100)
        }
    }
}
