package de.sylarel.tracker

import android.content.Intent
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The host's part of starting the app: Robolectric plays Android, launches the manifest's launcher
 * activity against the server given by -Dserver.url and prints what the main screen shows.
 * Not a test (surefire's default names skip it); run with the README's start command.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {
    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        System.getProperty("server.url")?.let { AppPreferences(app).serverUrl = it }
        val launcher = app.packageManager.resolveActivity(Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
            .setPackage(app.packageName), 0)!!.activityInfo
        @Suppress("UNCHECKED_CAST")
        val activityClass = Class.forName(launcher.name) as Class<android.app.Activity>
        val activity = Robolectric.buildActivity(activityClass).setup().get()
        waitUntil { true }
        for (id in listOf(R.id.tvUserAvatar, R.id.tvUsername, R.id.tvUserRoleBadge, R.id.tvServerDomain, R.id.tvStatusTitle,
                R.id.tvStatusSubtitle, R.id.tvUpdatesCount, R.id.tvLastTime)) {
            val view = activity.findViewById<TextView>(id)
            println("${activity.resources.getResourceEntryName(id)}: ${view.text}")
        }
    }
}
