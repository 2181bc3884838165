/*
 * Exercises SettingsActivity with the StubServer rule. Values entered in the form must end up in
 * the prefs, on the server and on a MainActivity launched afterwards. It also covers the login
 * section: registering, logging out, a wrong password and a role change made on the server. The
 * photo avatar path is covered too: a picked image is cropped square, uploaded, shown on the main
 * screen and then reset to an emoji. Server-side results are awaited with waitUntil, because saves
 * go out asynchronously.
 */
package de.sylarel.tracker

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SettingsActivityTest {
    @get:Rule val server = StubServer()

    /**
     * Opens a new settings screen fully set up. The helpers below read and fill its text fields by
     * view id.
     */
    private fun open() = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
    private fun Activity.text(id: Int) = findViewById<TextView>(id).text.toString()
    private fun Activity.enter(id: Int, value: String) = findViewById<EditText>(id).setText(value)

    @Test
    fun profileIsSavedLocallyAndOnTheServerAndShownOnTheMainScreen() {
        val settings = open()
        // The trailing space is removed before saving, so "Nina " is stored as "Nina".
        settings.enter(R.id.etUsername, "Nina ")
        settings.findViewById<RadioButton>(R.id.rbAv3).isChecked = true
        settings.findViewById<RadioButton>(R.id.rbColorPink).isChecked = true
        settings.findViewById<RadioButton>(R.id.rbInterval60).isChecked = true
        settings.findViewById<View>(R.id.btnSaveSettings).performClick()
        // Saving finishes the screen and writes the prefs at once. The profile reaches the server
        // later, so that part is awaited.
        assertTrue(settings.isFinishing)
        assertEquals("Nina", server.prefs.username)
        assertEquals("#F72585", server.prefs.userColor)
        assertEquals(60, server.prefs.intervalSeconds)
        // The chosen avatar is the emoji label of the checked radio button.
        val emoji = settings.text(R.id.rbAv3)
        assertEquals(emoji, server.prefs.avatar)
        waitUntil("profile on server") { server.prefs.userId?.let { server.user(it) }?.getString("username") == "Nina" }
        assertEquals("#F72585", server.user(server.prefs.userId!!)!!.getString("color"))

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals("Nina", main.text(R.id.tvUsername))
        assertEquals(emoji, main.text(R.id.tvUserAvatar))
        // The subtitle combines the stored interval with the domain of the stored server URL.
        assertEquals("Intervall: alle 60s an server.example", main.text(R.id.tvStatusSubtitle))
        assertEquals(Color.parseColor("#F72585"), main.findViewById<View>(R.id.colorBadge).backgroundTintList!!.defaultColor)
    }

    @Test
    fun serverUrlAndApiKeyAreSavedAndUsed() {
        val url = server.url
        server.prefs.serverUrl = "https://tracker.example"
        val settings = open()
        assertEquals("https://tracker.example", settings.text(R.id.etServerUrl))
        settings.enter(R.id.etUsername, "Olli")
        // Surrounding spaces and the trailing slash are removed, so " url/ " is saved as exactly
        // url.
        settings.enter(R.id.etServerUrl, " $url/ ")
        settings.enter(R.id.etApiKey, "k123")
        settings.findViewById<View>(R.id.btnSaveSettings).performClick()
        assertEquals(url, server.prefs.serverUrl)
        assertEquals("k123", server.prefs.apiKey)
        // The profile is sent to the newly entered server, which is the stub.
        waitUntil("profile on the new server") { server.prefs.userId?.let { server.user(it) } != null }
        assertEquals("127.0.0.1", Robolectric.buildActivity(MainActivity::class.java).setup().get().text(R.id.tvServerDomain))
    }

    @Test
    fun registerLoginWrongPasswordAndLogout() {
        val settings = open()
        // A fresh stub holds no session, so the screen starts as not logged in.
        assertEquals("NICHT ANGEMELDET", settings.text(R.id.tvAuthStatusBadge))
        settings.enter(R.id.etLoginUsername, "paul")
        settings.enter(R.id.etLoginPassword, "pw")
        // Registering also logs the user in and stores the new user id and the role "user".
        settings.findViewById<View>(R.id.btnRegister).performClick()
        waitUntil("registered") { settings.text(R.id.tvAuthStatusBadge) == "ANGEMELDET" }
        val id = server.prefs.userId!!
        assertEquals("paul", server.user(id)!!.getString("username"))
        assertEquals("Angemeldet als paul (Rolle: user)", settings.text(R.id.tvAuthStatusDetails))

        // Logout clears the token at once, with no server round trip.
        settings.findViewById<View>(R.id.btnLogout).performClick()
        assertNull(server.prefs.authToken)
        assertEquals("NICHT ANGEMELDET", settings.text(R.id.tvAuthStatusBadge))

        settings.enter(R.id.etLoginPassword, "falsch")
        settings.findViewById<View>(R.id.btnLogin).performClick()
        // A wrong password fails with HTTP 401, which is shown in the details, and no token is
        // stored.
        waitUntil("error") { settings.text(R.id.tvAuthStatusDetails).startsWith("Fehler: HTTP 401") }
        assertNull(server.prefs.authToken)

        // After the server raises paul to admin, a new login picks up the role and stores it in
        // prefs.
        server.call("POST", "/api/admin/users/$id/role", server.json("role" to "admin"), server.adminToken())
        settings.enter(R.id.etLoginPassword, "pw")
        settings.findViewById<View>(R.id.btnLogin).performClick()
        waitUntil("logged in") { settings.text(R.id.tvAuthStatusDetails) == "Angemeldet als paul (Rolle: admin)" }
        assertEquals("admin", server.prefs.userRole)
    }

    @Test
    fun pickedPhotoIsCroppedUploadedShownAndResetToEmoji() {
        server.loginApp(server.register("rita"))
        val picture = File(org.robolectric.RuntimeEnvironment.getApplication().cacheDir, "pick.png")
        // A 300x200 PNG as the picked image.
        picture.outputStream().use { Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        val settings = open()
        settings.findViewById<View>(R.id.btnPickAvatarPhoto).performClick()
        val pick = shadowOf(settings).nextStartedActivityForResult
        // Delivers the pick result as if a gallery had returned this file.
        shadowOf(settings).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))

        val crop = ShadowDialog.getLatestDialog()
        val preview = crop.findViewById<ImageView>(R.id.ivCropPreview).drawable
        // The crop preview is square at the shorter side's 200 px.
        assertEquals(200, preview.intrinsicWidth)
        assertEquals(200, preview.intrinsicHeight)
        crop.findViewById<View>(R.id.btnConfirmCrop).performClick()
        // Confirming uploads the image. The stored avatarImageUrl must match the server's copy and
        // must serve non-empty bytes.
        waitUntil("photo stored") { settings.text(R.id.tvAvatarTypeStatus) == "Profilbild: Foto" }
        val photoUrl = server.prefs.avatarImageUrl!!
        assertEquals(photoUrl, server.user(server.prefs.userId!!)!!.getString("avatar_image_url"))
        assertTrue(java.net.URL(photoUrl).readBytes().isNotEmpty())

        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.ivUserPhotoAvatar).visibility)
        // The photo view is visible right away, but its image arrives after a download.
        waitUntil("photo shown") { main.findViewById<ImageView>(R.id.ivUserPhotoAvatar).drawable != null }

        // Resetting sets the avatar type back to emoji, locally at once and on the server after a
        // wait.
        settings.findViewById<View>(R.id.btnResetToEmoji).performClick()
        assertEquals("emoji", server.prefs.avatarType)
        waitUntil("emoji on server") { server.user(server.prefs.userId!!)!!.getString("avatar_type") == "emoji" }
        assertEquals(View.VISIBLE, settings.findViewById<View>(R.id.tvAvatarEmojiPreview).visibility)
    }
}
