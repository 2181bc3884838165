package de.sylarel.tracker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import de.sylarel.tracker.databinding.ActivitySettingsBinding
import de.sylarel.tracker.databinding.DialogCropAvatarBinding
import java.io.ByteArrayOutputStream
import org.json.JSONObject

class SettingsActivity : AppCompatActivity() {

    private lateinit var binding: ActivitySettingsBinding
    private lateinit var prefs: AppPreferences
    private lateinit var networkClient: NetworkClient

    // The emoji of an avatar button is its text
    private val avatarButtons by lazy {
        listOf(binding.rbAv1, binding.rbAv2, binding.rbAv3, binding.rbAv4, binding.rbAv5, binding.rbAv6, binding.rbAv7, binding.rbAv8)
    }
    private val colorButtons by lazy {
        mapOf(binding.rbColorCyan to "#00F5D4", binding.rbColorPink to "#F72585", binding.rbColorPurple to "#9B5DE5", binding.rbColorGreen to "#10B981")
    }
    private val intervalButtons by lazy {
        mapOf(binding.rbInterval10 to 10, binding.rbInterval30 to 30, binding.rbInterval60 to 60)
    }

    private val pickPhotoLauncher = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        if (uri != null) showCropDialog(uri)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivitySettingsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = AppPreferences(this)
        networkClient = NetworkClient(this)

        fillFields()
        setupListeners()
    }

    private fun fillFields() {
        binding.etUsername.setText(prefs.username)
        binding.etServerUrl.setText(prefs.serverUrl)
        binding.etApiKey.setText(prefs.apiKey)
        avatarButtons.find { it.text.toString() == prefs.avatar }?.isChecked = true
        colorButtons.entries.find { it.value.equals(prefs.userColor, ignoreCase = true) }?.key?.isChecked = true
        intervalButtons.entries.find { it.value == prefs.intervalSeconds }?.key?.isChecked = true
        renderAvatarPreview()
        renderAuthStatus()
    }

    private fun renderAvatarPreview() {
        val imgUrl = prefs.avatarImageUrl
        if (prefs.avatarType == "photo" && !imgUrl.isNullOrEmpty()) {
            binding.ivPhotoAvatarPreview.visibility = View.VISIBLE
            binding.tvAvatarEmojiPreview.visibility = View.GONE
            ImageHelper.loadAvatarIntoView(imgUrl, binding.ivPhotoAvatarPreview, prefs.avatar)
            binding.tvAvatarTypeStatus.text = "Profilbild: Foto"
        } else {
            binding.ivPhotoAvatarPreview.visibility = View.GONE
            binding.tvAvatarEmojiPreview.visibility = View.VISIBLE
            binding.tvAvatarEmojiPreview.text = prefs.avatar
            binding.tvAvatarTypeStatus.text = "Profilbild: Emoji"
        }
    }

    private fun renderAuthStatus() {
        if (!prefs.authToken.isNullOrEmpty()) {
            binding.tvAuthStatusBadge.text = "ANGEMELDET"
            binding.tvAuthStatusBadge.setTextColor(ContextCompat.getColor(this, R.color.accent_emerald))
            binding.tvAuthStatusDetails.text = "Angemeldet als ${prefs.username} (Rolle: ${prefs.userRole})"
        } else {
            binding.tvAuthStatusBadge.text = "NICHT ANGEMELDET"
            binding.tvAuthStatusBadge.setTextColor(ContextCompat.getColor(this, R.color.text_secondary))
            binding.tvAuthStatusDetails.text = "Nicht angemeldet. Melde dich an oder registriere dich."
        }
    }

    private fun setupListeners() {
        binding.rgAvatars.setOnCheckedChangeListener { _, _ ->
            avatarButtons.find { it.isChecked }?.let { binding.tvAvatarEmojiPreview.text = it.text }
        }

        binding.btnSaveSettings.setOnClickListener {
            prefs.username = binding.etUsername.text.toString()
            avatarButtons.find { it.isChecked }?.let { prefs.avatar = it.text.toString() }
            colorButtons.entries.find { it.key.isChecked }?.let { prefs.userColor = it.value }
            intervalButtons.entries.find { it.key.isChecked }?.let { prefs.intervalSeconds = it.value }
            saveServer()
            networkClient.registerOrUpdateUser(prefs.username, prefs.avatar, prefs.userColor)
            Toast.makeText(this, "Einstellungen gespeichert", Toast.LENGTH_SHORT).show()
            finish()
        }

        binding.btnLogin.setOnClickListener { authenticate(register = false) }
        binding.btnRegister.setOnClickListener { authenticate(register = true) }

        binding.btnLogout.setOnClickListener {
            prefs.clearAuth()
            renderAuthStatus()
            Toast.makeText(this, "Abgemeldet", Toast.LENGTH_SHORT).show()
        }

        binding.btnPickAvatarPhoto.setOnClickListener {
            pickPhotoLauncher.launch("image/*")
        }

        binding.btnResetToEmoji.setOnClickListener {
            prefs.avatarType = "emoji"
            prefs.avatarImageUrl = null
            renderAvatarPreview()
            networkClient.registerOrUpdateUser(prefs.username, prefs.avatar, prefs.userColor)
        }
    }

    // Login and register go to the server entered in the fields
    private fun saveServer() {
        prefs.serverUrl = binding.etServerUrl.text.toString()
        prefs.apiKey = binding.etApiKey.text.toString()
    }

    private fun authenticate(register: Boolean) {
        val username = binding.etLoginUsername.text.toString().trim()
        val password = binding.etLoginPassword.text.toString()
        if (username.isEmpty() || password.isEmpty()) {
            Toast.makeText(this, "Benutzername und Passwort eingeben", Toast.LENGTH_SHORT).show()
            return
        }
        saveServer()
        val callback = object : NetworkClient.NetworkCallback {
            override fun onSuccess(response: JSONObject) {
                runOnUiThread {
                    fillFields()
                    Toast.makeText(this@SettingsActivity, "Angemeldet als ${prefs.username}", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(errorMessage: String) {
                runOnUiThread {
                    binding.tvAuthStatusDetails.text = "Fehler: $errorMessage"
                    Toast.makeText(this@SettingsActivity, errorMessage, Toast.LENGTH_LONG).show()
                }
            }
        }
        if (register) networkClient.register(username, password, callback) else networkClient.login(username, password, callback)
    }

    // ─── Foto-Avatar ──────────────────────────────────────────────────────

    private fun showCropDialog(uri: Uri) {
        val source = try {
            contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
        if (source == null) {
            Toast.makeText(this, "Bild konnte nicht geladen werden", Toast.LENGTH_SHORT).show()
            return
        }
        // Centred square
        val side = minOf(source.width, source.height)
        val square = Bitmap.createBitmap(source, (source.width - side) / 2, (source.height - side) / 2, side, side)

        val dialogBinding = DialogCropAvatarBinding.inflate(layoutInflater)
        dialogBinding.ivCropPreview.setImageBitmap(square)
        val dialog = AlertDialog.Builder(this).setView(dialogBinding.root).create()
        dialogBinding.btnCancelCrop.setOnClickListener { dialog.dismiss() }
        dialogBinding.btnConfirmCrop.setOnClickListener {
            dialog.dismiss()
            uploadAvatar(if (side > 256) Bitmap.createScaledBitmap(square, 256, 256, true) else square)
        }
        dialog.show()
    }

    private fun uploadAvatar(bitmap: Bitmap) {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out)
        networkClient.uploadAvatar(out.toByteArray(), object : NetworkClient.NetworkCallback {
            override fun onSuccess(response: JSONObject) {
                runOnUiThread {
                    renderAvatarPreview()
                    Toast.makeText(this@SettingsActivity, "Profilbild gespeichert", Toast.LENGTH_SHORT).show()
                }
            }

            override fun onError(errorMessage: String) {
                runOnUiThread {
                    Toast.makeText(this@SettingsActivity, "Upload fehlgeschlagen: $errorMessage", Toast.LENGTH_LONG).show()
                }
            }
        })
    }
}
