package de.sylarel.tracker

import android.app.Dialog
import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AdminActivityTest {
    @get:Rule val server = StubServer()
    private lateinit var activity: AdminActivity
    private lateinit var eveId: String

    @Before
    fun openAsAdmin() {
        eveId = server.register("eve", "alt").getJSONObject("user").getString("id")
        server.loginApp(server.call("POST", "/api/auth/login", server.json("username" to "admin", "password" to "geheim")))
        activity = Robolectric.buildActivity(AdminActivity::class.java).setup().get()
        waitUntil("list") { names() == listOf("admin", "eve") }
    }

    private val rows get() = activity.findViewById<RecyclerView>(R.id.rvAdminUsers)
    private fun names() = (0 until rows.childCount).map { rows.getChildAt(it).findViewById<TextView>(R.id.tvAdminUsername).text.toString() }
    private fun row(name: String) = (0 until rows.childCount).map { rows.getChildAt(it) }
        .first { it.findViewById<TextView>(R.id.tvAdminUsername).text.toString() == name }
    private fun latestAlert() = ShadowDialog.getLatestDialog() as AlertDialog
    private fun login(name: String, password: String) =
        server.call("POST", "/api/auth/login", server.json("username" to name, "password" to password)).getInt("status")

    @Test
    fun listShowsEveryAccountWithRoleBadge() {
        assertEquals("2 Benutzer registriert", activity.findViewById<TextView>(R.id.tvAdminSubtitle).text.toString())
        assertEquals("ADMIN", row("admin").findViewById<TextView>(R.id.tvAdminRoleBadge).text.toString())
        assertEquals("USER", row("eve").findViewById<TextView>(R.id.tvAdminRoleBadge).text.toString())
        assertEquals("🦊", row("eve").findViewById<TextView>(R.id.tvUserEmoji).text.toString())
        assertEquals("Zuletzt: Nie (Nie)", row("eve").findViewById<TextView>(R.id.tvAdminLastSeen).text.toString())
    }

    @Test
    fun createUserNeedsANameAndTakesTheChosenRole() {
        activity.findViewById<View>(R.id.btnCreateNewUser).performClick()
        val dialog = ShadowDialog.getLatestDialog() as Dialog
        dialog.findViewById<View>(R.id.btnConfirmCreate).performClick()
        assertEquals("Benutzername ist erforderlich", ShadowToast.getTextOfLatestToast())

        dialog.findViewById<EditText>(R.id.etNewUsername).setText("finn")
        dialog.findViewById<EditText>(R.id.etNewPassword).setText("pw1")
        dialog.findViewById<RadioButton>(R.id.rbRoleAdmin).isChecked = true
        dialog.findViewById<View>(R.id.btnConfirmCreate).performClick()
        waitUntil("new row") { names() == listOf("admin", "eve", "finn") }
        assertEquals("ADMIN", row("finn").findViewById<TextView>(R.id.tvAdminRoleBadge).text.toString())
        assertEquals(200, login("finn", "pw1"))
    }

    @Test
    fun roleChangeIsSavedAndReloaded() {
        row("eve").findViewById<View>(R.id.btnChangeRole).performClick()
        val dialog = latestAlert()
        dialog.listView.performItemClick(null, 2, 2)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("reloaded") { row("eve").findViewById<TextView>(R.id.tvAdminRoleBadge).text == "GESPERRT" }
        assertEquals("gesperrt", server.user(eveId)!!.getString("role"))
    }

    @Test
    fun passwordResetSendsOnlyANonBlankPassword() {
        fun reset(password: String) {
            row("eve").findViewById<View>(R.id.btnResetPass).performClick()
            val dialog = latestAlert()
            findEditText(dialog.window!!.decorView)!!.setText(password)
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        reset("   ")
        waitUntil { true }
        assertEquals(200, login("eve", "alt"))
        reset("neu123")
        waitUntil("new password") { login("eve", "neu123") == 200 }
        assertEquals(401, login("eve", "alt"))
    }

    @Test
    fun deleteAsksAndRemovesTheUser() {
        row("eve").findViewById<View>(R.id.btnDeleteUser).performClick()
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitUntil("row gone") { names() == listOf("admin") }
        assertNull(server.user(eveId))
    }

    private fun findEditText(view: View): EditText? = when (view) {
        is EditText -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findEditText(view.getChildAt(it)) }
        else -> null
    }
}
