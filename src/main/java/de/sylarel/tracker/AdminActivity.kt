/*
 * Shows the administrator a list of registered users fetched from the server, and offers dialogs
 * to change a role, reset a password, delete a user or create one. onCreate wires the list
 * adapter, whose three row callbacks open the matching dialogs, and onResume reloads the list.
 * Each action calls NetworkClient with a callback and posts its view changes through
 * runOnUiThread. After a successful role change, deletion or creation, loadAdminUsers runs again
 * so the list matches the server; a password reset only shows a toast.
 */
package de.sylarel.tracker

import android.os.Bundle
import android.widget.EditText
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import de.sylarel.tracker.databinding.ActivityAdminBinding
import org.json.JSONObject

class AdminActivity : AppCompatActivity() {
    private lateinit var binding: ActivityAdminBinding
    private lateinit var prefs: AppPreferences
    private lateinit var networkClient: NetworkClient
    /**
     * Built in setupRecyclerView; loadAdminUsers hands it the parsed users, so it must exist
     * before the first load.
     */
    private lateinit var adapter: AdminUserAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityAdminBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = AppPreferences(this)
        networkClient = NetworkClient(this)

        // Must run before any load: onResume follows onCreate, so the first fetch already finds
        // the lateinit adapter set.
        setupRecyclerView()
        setupListeners()
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in onCreate covers both the first start and every return from
        // another screen.
        loadAdminUsers()
    }

    private fun setupRecyclerView() {
        adapter = AdminUserAdapter(
            onChangeRole = { user -> showChangeRoleDialog(user) },
            onResetPassword = { user -> showResetPasswordDialog(user) },
            onDeleteUser = { user -> confirmDeleteUser(user) }
        )
        binding.rvAdminUsers.layoutManager = LinearLayoutManager(this)
        binding.rvAdminUsers.adapter = adapter
    }

    private fun setupListeners() {
        binding.btnBack.setOnClickListener { finish() }
        
        binding.btnRefreshAdmin.setOnClickListener {
            loadAdminUsers()
        }

        binding.btnCreateNewUser.setOnClickListener {
            showCreateUserDialog()
        }
    }

    /**
     * Shows a loading subtitle, then parses each entry of the response's "users" array into a
     * RadarUser, taking the time-ago value from "last_seen".
     */
    fun loadAdminUsers() {
        binding.tvAdminSubtitle.text = "Lade Benutzer..."
        networkClient.fetchAdminUsers(object : NetworkClient.NetworkCallback {
            override fun onSuccess(response: JSONObject) {
                // If the array is missing, the method returns without touching the UI, so the
                // subtitle keeps the loading text.
                val userList = response.optJSONArray("users") ?: return
                val users = mutableListOf<RadarUser>()
                for (i in 0 until userList.length()) {
                    val obj = userList.getJSONObject(i)
                    users.add(RadarUser.fromJson(obj, timeAgoKey = "last_seen"))
                }
                // Parsing happens in the callback; only the view updates are posted to the main
                // thread, where the count replaces the loading text.
                runOnUiThread {
                    binding.tvAdminSubtitle.text = "${users.size} Benutzer registriert"
                    adapter.setUsers(users)
                }
            }

            override fun onError(errorMessage: String) {
                runOnUiThread {
                    binding.tvAdminSubtitle.text = "Fehler: $errorMessage"
                    Toast.makeText(this@AdminActivity, errorMessage, Toast.LENGTH_LONG).show()
                }
            }
        })
    }

    private fun showChangeRoleDialog(user: RadarUser) {
        val roles = arrayOf("User (Standard)", "Admin (Administrator)", "Gesperrt (Auszeit)")
        val roleValues = arrayOf("user", "admin", "gesperrt")
        // Labels and roleValues are parallel arrays, so index i picks both. The current role is
        // matched case-insensitively: "Admin" gives 1, and any unknown role gives 0, preselecting
        // "user". It is a var because the choice listener overwrites it and the save button reads
        // it.
        var selectedIndex = when (user.role.lowercase()) {
            "admin" -> 1
            "gesperrt" -> 2
            else -> 0
        }

        AlertDialog.Builder(this)
            .setTitle("Rolle für '${user.username}' ändern")
            .setSingleChoiceItems(roles, selectedIndex) { _, which ->
                selectedIndex = which
            }
            .setPositiveButton("Speichern") { _, _ ->
                val newRole = roleValues[selectedIndex]
                // The request is sent even when the selection was not changed.
                networkClient.updateAdminUserRole(user.id, newRole, object : NetworkClient.NetworkCallback {
                    override fun onSuccess(response: JSONObject) {
                        runOnUiThread {
                            Toast.makeText(this@AdminActivity, "Rolle aktualisiert!", Toast.LENGTH_SHORT).show()
                            loadAdminUsers()
                        }
                    }
                    override fun onError(errorMessage: String) {
                        runOnUiThread {
                            Toast.makeText(this@AdminActivity, errorMessage, Toast.LENGTH_LONG).show()
                        }
                    }
                })
            }
            .setNegativeButton("Abbrechen", null)
            .show()
    }

    private fun showResetPasswordDialog(user: RadarUser) {
        val input = EditText(this)
        input.hint = "Neues Passwort"
        // The password variation masks the typed characters.
        input.inputType = android.text.InputType.TYPE_CLASS_TEXT or android.text.InputType.TYPE_TEXT_VARIATION_PASSWORD

        AlertDialog.Builder(this)
            .setTitle("Passwort für '${user.username}'")
            .setView(input)
            .setPositiveButton("Setzen") { _, _ ->
                val pass = input.text.toString().trim()
                // A blank or whitespace-only entry closes the dialog without a request or message.
                if (pass.isNotEmpty()) {
                    // On success only a toast is shown; the list is not reloaded.
                    networkClient.adminResetPassword(user.id, pass, object : NetworkClient.NetworkCallback {
                        override fun onSuccess(response: JSONObject) {
                            runOnUiThread {
                                Toast.makeText(this@AdminActivity, "Passwort erfolgreich gesetzt!", Toast.LENGTH_SHORT).show()
                            }
                        }
                        override fun onError(errorMessage: String) {
                            runOnUiThread {
                                Toast.makeText(this@AdminActivity, errorMessage, Toast.LENGTH_LONG).show()
                            }
                        }
                    })
                }
            }
            .setNegativeButton("Abbrechen", null)
            .show()
    }

    private fun confirmDeleteUser(user: RadarUser) {
        // The delete request is only sent from the positive button, after the user confirms.
        AlertDialog.Builder(this)
            .setTitle("Benutzer löschen")
            .setMessage("Möchtest du '${user.username}' und alle Standortdaten wirklich unwiderruflich löschen?")
            .setPositiveButton("Löschen") { _, _ ->
                networkClient.adminDeleteUser(user.id, object : NetworkClient.NetworkCallback {
                    override fun onSuccess(response: JSONObject) {
                        runOnUiThread {
                            Toast.makeText(this@AdminActivity, "Benutzer gelöscht!", Toast.LENGTH_SHORT).show()
                            loadAdminUsers()
                        }
                    }
                    override fun onError(errorMessage: String) {
                        runOnUiThread {
                            Toast.makeText(this@AdminActivity, errorMessage, Toast.LENGTH_LONG).show()
                        }
                    }
                })
            }
            .setNegativeButton("Abbrechen", null)
            .show()
    }

    private fun showCreateUserDialog() {
        // A plain Dialog with a custom layout. The transparent window background lets the layout
        // draw its own background.
        val dialog = android.app.Dialog(this)
        dialog.setContentView(R.layout.dialog_admin_create_user)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)

        // The views are looked up on the dialog after setContentView, since they live in its
        // layout and not in the activity's binding.
        val etUsername = dialog.findViewById<EditText>(R.id.etNewUsername)
        val etPassword = dialog.findViewById<EditText>(R.id.etNewPassword)
        val rbAdmin = dialog.findViewById<android.widget.RadioButton>(R.id.rbRoleAdmin)
        val rbBanned = dialog.findViewById<android.widget.RadioButton>(R.id.rbRoleBanned)
        val btnCancel = dialog.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnCancelCreate)
        val btnConfirm = dialog.findViewById<com.google.android.material.button.MaterialButton>(R.id.btnConfirmCreate)

        btnCancel.setOnClickListener { dialog.dismiss() }
        btnConfirm.setOnClickListener {
            val username = etUsername.text.toString().trim()
            val password = etPassword.text.toString().trim()
            // Only the username is checked; the password is passed on to adminCreateUser even when
            // empty.
            if (username.isEmpty()) {
                Toast.makeText(this, "Benutzername ist erforderlich", Toast.LENGTH_SHORT).show()
                // Returning here keeps the dialog open so the name can be entered.
                return@setOnClickListener
            }

            // Admin is checked first, so if both radio buttons were checked, "admin" would win.
            // With neither checked, the role is "user".
            val role = if (rbAdmin.isChecked) "admin" else if (rbBanned.isChecked) "gesperrt" else "user"
            // The dialog is dismissed before the request, so a failure is reported only by a toast
            // and the entered values are not kept.
            dialog.dismiss()

            // Every user created here gets the same fixed icon and colour values.
            networkClient.adminCreateUser(username, password, role, "🚀", "#00F5D4", object : NetworkClient.NetworkCallback {
                override fun onSuccess(response: JSONObject) {
                    runOnUiThread {
                        Toast.makeText(this@AdminActivity, "Benutzer erstellt!", Toast.LENGTH_SHORT).show()
                        loadAdminUsers()
                    }
                }
                override fun onError(errorMessage: String) {
                    runOnUiThread {
                        Toast.makeText(this@AdminActivity, errorMessage, Toast.LENGTH_LONG).show()
                    }
                }
            })
        }
        // Shown only after both button listeners are wired.
        dialog.show()
    }
}
