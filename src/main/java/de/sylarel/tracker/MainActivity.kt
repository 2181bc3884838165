/*
 * Shows the signed-in user's profile, starts and stops location sharing through TrackingService,
 * and mirrors the service's progress on screen. Status reaches the views in two ways. While the
 * screen is resumed, a receiver registered in onResume and removed in onPause turns each
 * broadcast's extras into texts. onResume also reads TrackingService's shared fields, so updates
 * missed while paused still show. The toggle button checks for a banned account, then for
 * permissions (possibly asking the user through permissionLauncher), and only then starts the
 * service. Stopping marks the user offline on the server and opens a stats screen built from the
 * run totals the service keeps.
 */
package de.sylarel.tracker

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.HapticFeedbackConstants
import android.view.View
import android.widget.Toast
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import de.sylarel.tracker.databinding.ActivityMainBinding
import java.util.Locale

/**
 * The receiver and permission launcher are field initializers, so registerForActivityResult runs
 * during construction, before the activity reaches STARTED, as that API requires. binding, prefs
 * and networkClient are only usable after onCreate assigns them.
 */
class MainActivity : AppCompatActivity() {

    private lateinit var binding: ActivityMainBinding
    private lateinit var prefs: AppPreferences
    private lateinit var networkClient: NetworkClient

    // Service Status Broadcast Receiver
    private val locationReceiver = object : BroadcastReceiver() {
        // Each missing extra falls back to a default: no time shows "Gerade eben", and counts and
        // speed show 0. Speed is printed as km/h without conversion, unlike onResume, which
        // converts Location speed itself.
        override fun onReceive(context: Context?, intent: Intent?) {
            intent ?: return
            val isRunning = intent.getBooleanExtra("is_running", false)
            val lastTime = intent.getStringExtra("last_time") ?: "Gerade eben"
            val updatesCount = intent.getIntExtra("updates_count", 0)
            val speed = intent.getFloatExtra("speed", 0f)
            val lat = intent.getDoubleExtra("lat", 0.0)
            val lon = intent.getDoubleExtra("lon", 0.0)
            val errorMsg = intent.getStringExtra("error_message")

            updateUiState(isRunning)

            binding.tvLastTime.text = lastTime
            binding.tvUpdatesCount.text = "$updatesCount Updates"
            binding.tvCurrentSpeed.text = String.format(Locale.GERMANY, "%.1f km/h", speed)

            // Missing extras default to 0.0, so this keeps the last shown coordinates. A real fix
            // with exactly 0.0 latitude or longitude also leaves the old text.
            if (lat != 0.0 && lon != 0.0) {
                binding.tvCoordinates.text = String.format(Locale.GERMANY, "%.4f, %.4f", lat, lon)
            }

            // Runs after updateUiState, so the error text replaces the interval subtitle that call
            // just wrote.
            if (errorMsg != null && isRunning) {
                binding.tvStatusSubtitle.text = "Fehler: $errorMsg"
            }
        }
    }

    // Runtime Permission Launcher
    private val permissionLauncher: ActivityResultLauncher<Array<String>> = registerForActivityResult(
        ActivityResultContracts.RequestMultiplePermissions()
    ) { permissions ->
        // The result holds only the asked permissions; one granted before counts as well.
        val fineLoc = permissions[Manifest.permission.ACCESS_FINE_LOCATION]
            ?: (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
        // Only location decides the outcome; a denied POST_NOTIFICATIONS is never checked here, so
        // the service still starts.
        val coarseLoc = permissions[Manifest.permission.ACCESS_COARSE_LOCATION]
            ?: (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)

        // Either precision is enough: granted coarse alone still starts sharing.
        if (fineLoc || coarseLoc) {
            startSharingService()
        } else {
            Toast.makeText(this, "Standort-Berechtigung ist für das Live-Radar erforderlich.", Toast.LENGTH_LONG).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // binding must exist before setupViews and before onResume registers the receiver that
        // writes into it.
        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = AppPreferences(this)
        networkClient = NetworkClient(this)

        setupViews()
    }

    override fun onResume() {
        super.onResume()

        // Register BroadcastReceiver
        val filter = IntentFilter(TrackingService.BROADCAST_LOCATION_UPDATE)
        // On API 33 and above, RECEIVER_NOT_EXPORTED keeps broadcasts from other apps out; older
        // releases only offer the overload without flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(locationReceiver, filter, Context.RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(locationReceiver, filter)
        }

        // Render user profile info
        renderUserProfile()

        // Update button states and details on resume
        val isRunning = TrackingService.isRunning
        // The receiver misses everything sent while paused, so the service's shared fields are
        // read here to catch up.
        updateUiState(isRunning)

        if (isRunning) {
            binding.tvUpdatesCount.text = "${TrackingService.currentUpdatesCount} Updates"
            binding.tvLastTime.text = TrackingService.latestTimeStr
            TrackingService.latestLocation?.let { loc ->
                val speedKmh = if (loc.hasSpeed()) loc.speed * 3.6f else 0f
                binding.tvCurrentSpeed.text = String.format(Locale.GERMANY, "%.1f km/h", speedKmh)
                binding.tvCoordinates.text = String.format(Locale.GERMANY, "%.4f, %.4f", loc.latitude, loc.longitude)
            }
        }

        val serverHost = Uri.parse(prefs.serverUrl).host ?: "server.example"
        binding.tvServerDomain.text = serverHost

        // Verify auth if available
        if (!prefs.authToken.isNullOrEmpty()) {
            // Skipped without a stored token, so a signed-out user triggers no request.
            networkClient.verifyAuth()
        }
    }

    override fun onPause() {
        super.onPause()
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; the empty catch ignores that case.
            unregisterReceiver(locationReceiver)
        } catch (e: Exception) { }
    }

    private fun renderUserProfile() {
        binding.tvUsername.text = prefs.username

        // Render role & admin button
        val role = prefs.userRole.uppercase()
        binding.tvUserRoleBadge.text = role

        // Custom colors for badge
        val badgeColor = when (prefs.userRole) {
            "admin" -> android.graphics.Color.parseColor("#F5A623")
            "gesperrt" -> android.graphics.Color.parseColor("#EF4444")
            else -> android.graphics.Color.parseColor("#00F5D4")
        }
        binding.tvUserRoleBadge.setTextColor(badgeColor)

        // Visibility follows prefs.isAdmin, not the role string, so the two are read
        // independently.
        if (prefs.isAdmin) {
            binding.btnAdminPanel.visibility = View.VISIBLE
        } else {
            binding.btnAdminPanel.visibility = View.GONE
        }

        // Avatar value / URL
        val imgUrl = prefs.avatarImageUrl
        // A photo is used only when the type is "photo" and a URL exists. Otherwise the text
        // avatar shows, and prefs.avatar is also handed to the loader.
        if (prefs.avatarType == "photo" && !imgUrl.isNullOrEmpty()) {
            binding.ivUserPhotoAvatar.visibility = View.VISIBLE
            binding.tvUserAvatar.visibility = View.GONE
            ImageHelper.loadAvatarIntoView(imgUrl, binding.ivUserPhotoAvatar, prefs.avatar)
        } else {
            binding.ivUserPhotoAvatar.visibility = View.GONE
            binding.tvUserAvatar.visibility = View.VISIBLE
            binding.tvUserAvatar.text = prefs.avatar
        }

        // Color badge tint
        try {
            // parseColor throws IllegalArgumentException on a malformed colour string; the catch
            // then leaves both views with their previous tint.
            val colorInt = android.graphics.Color.parseColor(prefs.userColor)
            binding.colorBadge.backgroundTintList = android.content.res.ColorStateList.valueOf(colorInt)
            binding.avatarContainer.backgroundTintList = android.content.res.ColorStateList.valueOf(colorInt)
        } catch (e: Exception) { }
    }

    private fun setupViews() {
        // onResume renders the profile again, so changes made in SettingsActivity show when the
        // user returns.
        renderUserProfile()

        binding.profileCard.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        binding.btnSettings.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        binding.btnAdminPanel.setOnClickListener {
            startActivity(Intent(this, AdminActivity::class.java))
        }

        binding.btnChat.setOnClickListener {
            startActivity(Intent(this, ChatActivity::class.java))
        }

        binding.btnOpenChat.setOnClickListener {
            startActivity(Intent(this, ChatActivity::class.java))
        }

        // Toggle Live Sharing
        binding.btnToggleSharing.setOnClickListener { view ->
            view.performHapticFeedback(HapticFeedbackConstants.LONG_PRESS)

            // This check applies to starting only; a banned account can always stop sharing.
            if (prefs.isBanned && !TrackingService.isRunning) {
                Toast.makeText(this, "Dein Account ist gesperrt. Keine Standortübertragung möglich.", Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }

            // The service's shared flag decides the direction, so the button stays correct even if
            // the service was started or stopped elsewhere.
            if (TrackingService.isRunning) {
                stopSharingService()
            } else {
                checkPermissionsAndStart()
            }
        }

        // Launch Radar Screen
        binding.btnOpenRadar.setOnClickListener {
            startActivity(Intent(this, RadarActivity::class.java))
        }

        updateUiState(TrackingService.isRunning)
    }

    /**
     * Both branches set the same set of properties, so repeated calls in any order leave a
     * consistent look. Both subtitles read prefs.intervalSeconds on each call.
     */
    private fun updateUiState(isRunning: Boolean) {
        if (isRunning) {
            binding.tvStatusTitle.text = "Standort-Freigabe aktiv"
            binding.tvStatusSubtitle.text = "Sendet alle ${prefs.intervalSeconds}s an server.example"
            binding.statusIndicatorDot.backgroundTintList = android.content.res.ColorStateList.valueOf(
                ContextCompat.getColor(this, R.color.accent_emerald)
            )

            // Style the button as a stop button
            binding.btnToggleSharing.text = "FREIGABE BEENDEN"
            binding.btnToggleSharing.setIconResource(R.drawable.ic_stop)
            binding.btnToggleSharing.backgroundTintList = android.content.res.ColorStateList.valueOf(
                ContextCompat.getColor(this, R.color.accent_red)
            )
            binding.btnToggleSharing.setTextColor(ContextCompat.getColor(this, R.color.white))
            binding.btnToggleSharing.iconTint = android.content.res.ColorStateList.valueOf(ContextCompat.getColor(this, R.color.white))

        } else {
            binding.tvStatusTitle.text = "Freigabe inaktiv"
            binding.tvStatusSubtitle.text = "Intervall: alle ${prefs.intervalSeconds}s an server.example"
            binding.statusIndicatorDot.backgroundTintList = android.content.res.ColorStateList.valueOf(
                ContextCompat.getColor(this, R.color.text_secondary)
            )

            // Style the button as a start button
            binding.btnToggleSharing.text = "STANDORT LIVE TEILEN"
            binding.btnToggleSharing.setIconResource(R.drawable.ic_play)
            binding.btnToggleSharing.backgroundTintList = android.content.res.ColorStateList.valueOf(
                ContextCompat.getColor(this, R.color.accent_cyan)
            )
            binding.btnToggleSharing.setTextColor(ContextCompat.getColor(this, R.color.bg_dark))
            binding.btnToggleSharing.iconTint = android.content.res.ColorStateList.valueOf(ContextCompat.getColor(this, R.color.bg_dark))
        }
    }

    private fun checkPermissionsAndStart() {
        val permissionsToRequest = mutableListOf<String>()

        // Only permissions not yet granted are requested. The launcher result therefore lacks the
        // others, which is why its callback falls back to checkSelfPermission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION)
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        // POST_NOTIFICATIONS exists only from API 33, so older devices never ask for it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
                permissionsToRequest.add(Manifest.permission.POST_NOTIFICATIONS)
            }
        }

        // With nothing left to ask, sharing starts at once without a dialog.
        if (permissionsToRequest.isNotEmpty()) {
            permissionLauncher.launch(permissionsToRequest.toTypedArray())
        } else {
            startSharingService()
        }
    }

    private fun startSharingService() {
        val serviceIntent = Intent(this, TrackingService::class.java)
        serviceIntent.action = TrackingService.ACTION_START
        // From API 26 a service meant to run in the foreground is started with
        // startForegroundService, which obliges the service to call startForeground promptly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(serviceIntent)
        } else {
            startService(serviceIntent)
        }
        // The UI flips to running before the service reports anything; a later broadcast with
        // is_running false switches it back.
        updateUiState(true)
        Toast.makeText(this, "Live-Standort wird geteilt!", Toast.LENGTH_SHORT).show()
    }

    private fun stopSharingService() {
        val serviceIntent = Intent(this, TrackingService::class.java)
        serviceIntent.action = TrackingService.ACTION_STOP
        // The stop request is delivered as an ACTION_STOP intent to the running service rather
        // than through stopService.
        startService(serviceIntent)

        // Tell the server that this user is offline
        val userId = prefs.userId ?: "usr_${prefs.username.lowercase().replace(" ", "_")}"
        networkClient.setUserOffline(userId, prefs.username)

        updateUiState(false)
        Toast.makeText(this, "Freigabe beendet (Offline)", Toast.LENGTH_SHORT).show()
        showRunStats()
    }

    private fun showRunStats() {
        // The duration is whole seconds since the run began; 3725 s formats as 01:02:05.
        val seconds = (System.currentTimeMillis() - TrackingService.runStartMillis) / 1000
        val distanceKm = TrackingService.runDistanceMeters / 1000.0
        // The average speed is km per hour of run time: 5 km over 1800 s gives 5 / 0.5 = 10 km/h.
        // The seconds > 0 guard avoids dividing by zero on an instant stop.
        val intent = Intent(this, StatsActivity::class.java)
            .putExtra("distance_km", distanceKm)
            .putExtra("duration", String.format(Locale.GERMANY, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60))
            .putExtra("avg_speed", if (seconds > 0) distanceKm / (seconds / 3600.0) else 0.0)
            .putExtra("max_speed", TrackingService.runMaxSpeedKmh.toDouble())
        startActivity(intent)
    }
}
