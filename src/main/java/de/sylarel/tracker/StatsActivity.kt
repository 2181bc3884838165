/*
 * Shows the summary of a finished session passed in as Intent extras, formatted with German
 * decimal commas. It offers two ways out: opening the saved server URL in a browser, or simply
 * closing.
 */
package de.sylarel.tracker

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import de.sylarel.tracker.databinding.ActivityStatsBinding
import java.util.Locale

class StatsActivity : AppCompatActivity() {

    private lateinit var binding: ActivityStatsBinding
    private lateinit var prefs: AppPreferences

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityStatsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = AppPreferences(this)

        // Missing extras fall back to 0.0 or "00:00:00", so the screen shows zeros instead of
        // failing.
        val distKm = intent.getDoubleExtra("distance_km", 0.0)
        val duration = intent.getStringExtra("duration") ?: "00:00:00"
        val avgSpeed = intent.getDoubleExtra("avg_speed", 0.0)
        val maxSpeed = intent.getDoubleExtra("max_speed", 0.0)

        // Locale.GERMANY uses a decimal comma, so 12.3456 is shown as "12,35 km".
        binding.tvFinalDistance.text = String.format(Locale.GERMANY, "%.2f km", distKm)
        binding.tvFinalDuration.text = duration
        binding.tvFinalAvgSpeed.text = String.format(Locale.GERMANY, "%.1f km/h", avgSpeed)
        binding.tvFinalMaxSpeed.text = String.format(Locale.GERMANY, "%.1f km/h", maxSpeed)

        binding.btnViewOnMap.setOnClickListener {
            val url = prefs.serverUrl
            val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            startActivity(browserIntent)
            // Finishing here means going back from the browser does not return to this summary.
            finish()
        }

        binding.btnCloseStats.setOnClickListener {
            finish()
        }
    }
}
