/*
 * Runs a chat screen that shows either a group conversation or a direct conversation with one
 * chosen user, keeps it current by polling the server, and sends text and voice messages through
 * NetworkClient. onResume loads the whole conversation and starts a 3-second poll loop, and
 * onPause stops it. lastMessageId holds the highest message id seen so far; each poll asks only
 * for newer messages and appends them, while switching chats resets it so the next load replaces
 * the list. A voice note goes from the permission check to a MediaRecorder writing a cache file,
 * then to an upload, and then to a chat message carrying the returned audio URL. Leaving the
 * screen during a recording discards the recording.
 */
package de.sylarel.tracker

import android.Manifest
import android.content.pm.PackageManager
import android.media.MediaRecorder
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import de.sylarel.tracker.databinding.ActivityChatBinding

import java.io.File

import kotlin.math.max

import org.json.JSONObject

class ChatActivity : AppCompatActivity() {
    private lateinit var binding: ActivityChatBinding
    private lateinit var prefs: AppPreferences
    private lateinit var networkClient: NetworkClient
    private lateinit var adapter: ChatAdapter

    /**
     * Only "group" is handled specially by switchChatMode; any other value gets the direct-chat
     * UI, and the raw string is passed to fetchMessages as the mode.
     */
    private var chatMode: String = "group" // "group" or "direct"
    /**
     * Stays null until the intent extras or the recipient picker set it; while it is null, the
     * direct tab opens the picker instead of switching.
     */
    private var directRecipientId: String? = null
    private var directRecipientName: String? = null
    /**
     * 0 means there is no baseline yet, so pollMessages falls back to a full load. If a
     * conversation is empty, it stays 0 and every poll repeats the full load.
     */
    private var lastMessageId: Long = 0L

    private val handler = Handler(Looper.getMainLooper())
    /**
     * Re-posts itself 3000 ms after each run, so polling continues until onPause removes it from
     * the handler.
     */
    private val pollRunnable = object : Runnable {
        override fun run() {
            pollMessages()
            handler.postDelayed(this, 3000)
        }
    }

    private var isRecordingVoice = false
    private var mediaRecorder: MediaRecorder? = null
    private var voiceFile: File? = null
    private var recordStartTime = 0L

    private val recordTimerHandler = Handler(Looper.getMainLooper())
    /**
     * Re-posts itself each second only while isRecordingVoice is true, so clearing the flag ends
     * the loop even if removeCallbacks misses a pending run.
     */
    private val recordTimerRunnable = object : Runnable {
        override fun run() {
            if (isRecordingVoice) {
                val elapsedMs = System.currentTimeMillis() - recordStartTime
                val elapsedSec = elapsedMs / 1000
                val mins = elapsedSec / 60
                val secs = elapsedSec % 60
                // Elapsed time as minutes and zero-padded seconds; for example, 75 000 ms gives 75
                // s, which shows as 1:15.
                binding.tvRecordTimer.text = String.format("🔴 Sprachnachricht: %d:%02d", mins, secs)
                recordTimerHandler.postDelayed(this, 1000)
            }
        }
    }

    // Audio Permissions launcher
    private val recordAudioLauncher = registerForActivityResult(
        ActivityResultContracts.RequestPermission()
    ) { isGranted: Boolean ->
        if (isGranted) {
            // Granting from the system dialog starts recording at once, with no further tap.
            startVoiceRecording()
        } else {
            Toast.makeText(this, "Mikrofon-Berechtigung für Sprachnachrichten erforderlich", Toast.LENGTH_SHORT).show()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityChatBinding.inflate(layoutInflater)
        setContentView(binding.root)

        prefs = AppPreferences(this)
        networkClient = NetworkClient(this)

        // Check if passed in 1:1 item pre-selection
        val targetId = intent.getStringExtra("target_user_id")
        // A missing name becomes "Nutzer", but an empty name is kept as is. Only a non-empty id
        // opens the direct chat.
        val targetName = intent.getStringExtra("target_user_name")
        if (!targetId.isNullOrEmpty()) {
            setDirectChatUser(targetId, targetName ?: "Nutzer")
        }

        setupRecyclerView()
        setupListeners()
    }

    override fun onResume() {
        super.onResume()
        // The full reload followed by an immediate poll means returning to the screen always
        // rebuilds the list from scratch.
        loadInitialMessages()
        handler.post(pollRunnable)
    }

    override fun onPause() {
        super.onPause()
        // Polling stops first, then any running recording is stopped with send=false so its file
        // is deleted, and then the adapter's player is released.
        handler.removeCallbacks(pollRunnable)
        if (isRecordingVoice) {
            stopVoiceRecording(false)
        }
        adapter.releasePlayer()
    }

    override fun onDestroy() {
        super.onDestroy()
        adapter.releasePlayer()
    }

    private fun setupRecyclerView() {
        adapter = ChatAdapter()
        val layoutManager = LinearLayoutManager(this)
        // Anchors the list at the bottom so the newest messages stay in view.
        layoutManager.stackFromEnd = true
        binding.rvMessages.layoutManager = layoutManager
        binding.rvMessages.adapter = adapter
    }

    private fun setupListeners() {
        binding.btnBack.setOnClickListener { finish() }

        binding.btnRefreshChat.setOnClickListener {
            loadInitialMessages()
        }

        binding.btnTabGroup.setOnClickListener {
            switchChatMode("group")
        }

        binding.btnTabDirect.setOnClickListener {
            // With no recipient chosen yet, the picker runs; picking someone calls
            // setDirectChatUser, which switches the mode.
            if (directRecipientId == null) {
                showRecipientPicker()
            } else {
                switchChatMode("direct")
            }
        }

        binding.btnSelectRecipient.setOnClickListener {
            showRecipientPicker()
        }

        binding.btnSend.setOnClickListener {
            sendMessage()
        }

        binding.etMessageInput.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEND) {
                sendMessage()
                true
            } else false
        }

        // Voice recording button tap toggle
        binding.btnVoiceNote.setOnClickListener {
            // The same button starts and stops a recording; stopping from here always tries to
            // send.
            if (isRecordingVoice) {
                stopVoiceRecording(true)
            } else {
                checkMicPermissionAndRecord()
            }
        }
    }

    private fun switchChatMode(mode: String) {
        chatMode = mode
        // Without this reset, the first poll in the new chat would ask for ids above the old
        // chat's highest id and could miss earlier messages.
        lastMessageId = 0L // reset poll tracker
        if (mode == "group") {
            binding.btnTabGroup.backgroundTintList = android.content.res.ColorStateList.valueOf(ContextCompat.getColor(this, R.color.accent_cyan))
            binding.btnTabGroup.setTextColor(ContextCompat.getColor(this, R.color.bg_dark))
            binding.btnTabDirect.backgroundTintList = android.content.res.ColorStateList.valueOf(android.graphics.Color.TRANSPARENT)
            binding.btnTabDirect.setTextColor(ContextCompat.getColor(this, R.color.text_secondary))

            binding.llRecipientBar.visibility = View.GONE
            binding.tvChatHeaderTitle.text = "💬 Multi-User Chat"
            binding.tvChatHeaderSubtitle.text = "Live mit allen registrierten Nutzern"
        } else {
            binding.btnTabDirect.backgroundTintList = android.content.res.ColorStateList.valueOf(ContextCompat.getColor(this, R.color.accent_pink))
            binding.btnTabDirect.setTextColor(ContextCompat.getColor(this, R.color.white))
            binding.btnTabGroup.backgroundTintList = android.content.res.ColorStateList.valueOf(android.graphics.Color.TRANSPARENT)
            binding.btnTabGroup.setTextColor(ContextCompat.getColor(this, R.color.text_secondary))

            binding.llRecipientBar.visibility = View.VISIBLE
            // The label falls back to "Niemand gewählt" when no name is known.
            binding.tvRecipientLabel.text = "Direktchat mit: ${directRecipientName ?: "Niemand gewählt"}"
            binding.tvChatHeaderTitle.text = "👤 1:1 Direkt-Chat"
            binding.tvChatHeaderSubtitle.text = "Privat mit ${directRecipientName ?: "Nutzer"}"
        }
        // Reloads right away rather than waiting for the next poll tick.
        loadInitialMessages()
    }

    private fun setDirectChatUser(userId: String, username: String) {
        directRecipientId = userId
        directRecipientName = username
        // Switching also reloads messages, so picking a new recipient replaces the list with that
        // user's conversation.
        switchChatMode("direct")
    }

    private fun showRecipientPicker() {
        networkClient.fetchUsers(object : NetworkClient.NetworkCallback {
            override fun onSuccess(response: JSONObject) {
                // A response without a "users" array ends silently, with no dialog and no toast.
                val usersArray = response.optJSONArray("users") ?: return
                val names = mutableListOf<String>()
                val ids = mutableListOf<String>()
                // With no stored user id, only users whose id is empty would be filtered out, so
                // the list may include the current user.
                val myId = prefs.userId ?: ""

                for (i in 0 until usersArray.length()) {
                    val u = usersArray.getJSONObject(i)
                    val id = u.optString("id")
                    val name = u.optString("username")
                    if (id != myId) {
                        ids.add(id)
                        // Entries read "name (avatar)", with the rocket emoji as the default
                        // avatar; ids and names stay index-aligned for the dialog's which value.
                        names.add("$name (${u.optString("avatar", "🚀")})")
                    }
                }

                runOnUiThread {
                    if (ids.isEmpty()) {
                        Toast.makeText(this@ChatActivity, "Keine weiteren Nutzer online", Toast.LENGTH_SHORT).show()
                        return@runOnUiThread
                    }

                    AlertDialog.Builder(this@ChatActivity)
                        .setTitle("1:1 Direkt-Chat Empfänger wählen")
                        .setItems(names.toTypedArray()) { _, which ->
                            val selId = ids[which]
                            // The name is recovered by cutting at the first " ("; for example,
                            // "Anna (B) (🚀)" yields "Anna", so a username containing " (" is
                            // shortened.
                            val selName = names[which].substringBefore(" (")
                            setDirectChatUser(selId, selName)
                        }
                        .setNegativeButton("Abbrechen", null)
                        .show()
                }
            }

            override fun onError(errorMessage: String) {
                runOnUiThread {
                    Toast.makeText(this@ChatActivity, "Nutzer konnten nicht geladen werden", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    private fun loadInitialMessages() {
        // The recipient id is captured when the request starts, and the check below compares it
        // with the state when the answer arrives. Group requests use null, so a switch between
        // group and direct also fails the match.
        val withUserId = if (chatMode == "direct") directRecipientId else null
        networkClient.fetchMessages(0L, chatMode, withUserId, object : NetworkClient.NetworkCallback {
            override fun onSuccess(response: JSONObject) {
                // an answer for the chat shown before a switch is dropped
                if (withUserId != (if (chatMode == "direct") directRecipientId else null)) return
                val msgsArray = response.optJSONArray("messages") ?: return
                val list = mutableListOf<ChatMessage>()
                val myId = prefs.userId ?: ""

                for (i in 0 until msgsArray.length()) {
                    val m = msgsArray.getJSONObject(i)
                    val mId = m.optLong("id")
                    // Raises the baseline to the largest id in the batch, whatever order the
                    // server returns the messages in.
                    if (mId > lastMessageId) lastMessageId = mId

                    // isNull guards turn JSON nulls into Kotlin null instead of a "null" string.
                    // isMe is true when the sender id matches or, failing that, when the sender
                    // name equals the stored username.
                    list.add(
                        ChatMessage(
                            id = mId,
                            senderId = m.optString("sender_id"),
                            senderName = m.optString("sender_name"),
                            senderAvatar = m.optString("sender_avatar", "🚀"),
                            senderAvatarType = m.optString("sender_avatar_type", "emoji"),
                            senderAvatarImageUrl = if (!m.isNull("sender_avatar_image_url")) m.optString("sender_avatar_image_url") else null,
                            senderColor = m.optString("sender_color", "#00F5D4"),
                            recipientId = if (!m.isNull("recipient_id")) m.optString("recipient_id") else null,
                            recipientName = if (!m.isNull("recipient_name")) m.optString("recipient_name") else null,
                            messageType = m.optString("message_type", "text"),
                            messageText = m.optString("message"),
                            audioUrl = if (!m.isNull("audio_url")) m.optString("audio_url") else null,
                            audioDuration = m.optInt("audio_duration", 0),
                            latitude = if (!m.isNull("lat")) m.optDouble("lat") else null,
                            longitude = if (!m.isNull("lon")) m.optDouble("lon") else null,
                            timeFormatted = m.optString("time_formatted"),
                            isMe = m.optString("sender_id") == myId || m.optString("sender_name") == prefs.username
                        )
                    )
                }

                runOnUiThread {
                    // Replaces the whole list instead of appending, so a reload never duplicates
                    // messages.
                    adapter.setMessages(list)
                    if (list.isNotEmpty()) {
                        binding.rvMessages.scrollToPosition(list.size - 1)
                    }
                }
            }

            // Failures leave the current list and lastMessageId unchanged; the next poll tries
            // again.
            override fun onError(errorMessage: String) {
                // Errors are ignored here
            }
        })
    }

    fun pollMessages() {
        // With no baseline, asking for messages after id 0 would amount to a full load anyway, so
        // the replacing load is used instead.
        if (lastMessageId == 0L) {
            loadInitialMessages()
            return
        }

        val withUserId = if (chatMode == "direct") directRecipientId else null
        // Requests only messages with ids after lastMessageId in the current chat.
        networkClient.fetchMessages(lastMessageId, chatMode, withUserId, object : NetworkClient.NetworkCallback {
            override fun onSuccess(response: JSONObject) {
                // an answer for the chat shown before a switch is dropped
                if (withUserId != (if (chatMode == "direct") directRecipientId else null)) return
                val msgsArray = response.optJSONArray("messages") ?: return
                // An empty batch changes nothing, so the list is not scrolled on every idle poll.
                if (msgsArray.length() == 0) return

                val list = mutableListOf<ChatMessage>()
                val myId = prefs.userId ?: ""

                for (i in 0 until msgsArray.length()) {
                    val m = msgsArray.getJSONObject(i)
                    val mId = m.optLong("id")
                    if (mId > lastMessageId) lastMessageId = mId

                    // This mapping duplicates the one in loadInitialMessages, so a new message
                    // field must be added in both places.
                    list.add(
                        ChatMessage(
                            id = mId,
                            senderId = m.optString("sender_id"),
                            senderName = m.optString("sender_name"),
                            senderAvatar = m.optString("sender_avatar", "🚀"),
                            senderAvatarType = m.optString("sender_avatar_type", "emoji"),
                            senderAvatarImageUrl = if (!m.isNull("sender_avatar_image_url")) m.optString("sender_avatar_image_url") else null,
                            senderColor = m.optString("sender_color", "#00F5D4"),
                            recipientId = if (!m.isNull("recipient_id")) m.optString("recipient_id") else null,
                            recipientName = if (!m.isNull("recipient_name")) m.optString("recipient_name") else null,
                            messageType = m.optString("message_type", "text"),
                            messageText = m.optString("message"),
                            audioUrl = if (!m.isNull("audio_url")) m.optString("audio_url") else null,
                            audioDuration = m.optInt("audio_duration", 0),
                            latitude = if (!m.isNull("lat")) m.optDouble("lat") else null,
                            longitude = if (!m.isNull("lon")) m.optDouble("lon") else null,
                            timeFormatted = m.optString("time_formatted"),
                            isMe = m.optString("sender_id") == myId || m.optString("sender_name") == prefs.username
                        )
                    )
                }

                if (list.isNotEmpty()) {
                    runOnUiThread {
                        // Appends the new batch and animates to the last item, unlike the initial
                        // load, which jumps.
                        adapter.addMessages(list)
                        binding.rvMessages.smoothScrollToPosition(adapter.itemCount - 1)
                    }
                }
            }

            override fun onError(errorMessage: String) { }
        })
    }

    private fun sendMessage() {
        val text = binding.etMessageInput.text.toString().trim()
        // Input is trimmed, and blank input sends nothing.
        if (text.isEmpty()) return

        // The ban check runs before the field is cleared, so the typed text stays visible.
        if (prefs.isBanned) {
            Toast.makeText(this, "Dein Account ist gesperrt. Du kannst keine Nachrichten senden.", Toast.LENGTH_LONG).show()
            return
        }

        // The field is cleared before the request, so on failure only the toast remains and the
        // text has to be retyped.
        binding.etMessageInput.setText("")

        // Without a stored id, one is built from the username; for example, "Max Power" becomes
        // "usr_max_power".
        val myId = prefs.userId ?: "usr_${prefs.username.lowercase().replace(" ", "_")}"
        val username = prefs.username
        val avatar = prefs.avatar
        val color = prefs.userColor

        // Recipient fields are sent only in direct mode; in group mode both are null.
        val recId = if (chatMode == "direct") directRecipientId else null
        val recName = if (chatMode == "direct") directRecipientName else null

        networkClient.sendMessage(myId, username, avatar, color, text, recId, recName, "text", callback = object : NetworkClient.NetworkCallback {
            override fun onSuccess(response: JSONObject) {
                // Polling after a successful send fetches the new message from the server instead
                // of inserting it locally.
                pollMessages()
            }

            override fun onError(errorMessage: String) {
                runOnUiThread {
                    Toast.makeText(this@ChatActivity, "Fehler: $errorMessage", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }

    // ─── Sprachnachrichten (Voice Notes) ──────────────────────────────────────

    private fun checkMicPermissionAndRecord() {
        // Records at once if the permission is already granted; otherwise recording starts from
        // the launcher callback.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startVoiceRecording()
        } else {
            recordAudioLauncher.launch(Manifest.permission.RECORD_AUDIO)
        }
    }

    private fun startVoiceRecording() {
        if (prefs.isBanned) {
            Toast.makeText(this, "Dein Account ist gesperrt.", Toast.LENGTH_SHORT).show()
            return
        }

        try {
            // The timestamp in the name gives each recording its own file in the app cache.
            voiceFile = File(cacheDir, "voice_record_${System.currentTimeMillis()}.m4a")

            // API 31 and later use the constructor that takes a Context; older versions use the
            // deprecated no-argument one.
            val recorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MediaRecorder(this)
            } else {
                @Suppress("DEPRECATION")
                MediaRecorder()
            }

            mediaRecorder = recorder
            // MediaRecorder needs this order: source, then format, then encoder settings and
            // output file, then prepare, then start. Reordering these calls makes the recorder
            // throw.
            recorder.apply {
                setAudioSource(MediaRecorder.AudioSource.MIC)
                setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)
                setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                setAudioEncodingBitRate(64000)
                setAudioSamplingRate(44100)
                setOutputFile(voiceFile?.absolutePath)

                prepare()
                start()
            }

            // The flag and start time are set only after start() succeeds, so a failed start never
            // looks like an active recording.
            isRecordingVoice = true
            recordStartTime = System.currentTimeMillis()

            binding.llRecordingStatus.visibility = View.VISIBLE
            binding.btnVoiceNote.backgroundTintList = android.content.res.ColorStateList.valueOf(ContextCompat.getColor(this, R.color.accent_red))
            recordTimerHandler.post(recordTimerRunnable)

        } catch (e: Exception) {
            // On failure, the recorder is released and the UI is reset so the button starts a
            // fresh attempt next time.
            Toast.makeText(this, "Aufnahme fehlgeschlagen: ${e.localizedMessage}", Toast.LENGTH_SHORT).show()
            mediaRecorder?.release()
            mediaRecorder = null
            isRecordingVoice = false
            binding.llRecordingStatus.visibility = View.GONE
        }
    }

    private fun stopVoiceRecording(send: Boolean) {
        // Guards against a second stop, for example from onPause after the user already stopped.
        if (!isRecordingVoice) return

        val recordEndTime = System.currentTimeMillis()
        // Whole seconds, rounded down, with a minimum of 1; for example, 2600 ms gives 2 and 400
        // ms gives 1.
        val durationSec = max(1, ((recordEndTime - recordStartTime) / 1000).toInt())

        isRecordingVoice = false
        recordTimerHandler.removeCallbacks(recordTimerRunnable)

        binding.llRecordingStatus.visibility = View.GONE
        binding.btnVoiceNote.backgroundTintList = android.content.res.ColorStateList.valueOf(android.graphics.Color.TRANSPARENT)

        try {
            mediaRecorder?.stop()
        } catch (e: Exception) {
            // Aufnahme zu kurz oder abgebrochen
        } finally {
            // Release runs in finally, so the recorder is freed even when stop() throws.
            mediaRecorder?.release()
        }
        mediaRecorder = null

        val file = voiceFile
        // Files of 500 bytes or less count as empty recordings and are deleted, as is every
        // recording stopped with send=false.
        if (send && file != null && file.exists() && file.length() > 500) {
            uploadAndSendVoice(file, durationSec)
        } else {
            file?.delete()
        }
    }

    private fun uploadAndSendVoice(file: File, durationSec: Int) {
        // Tell the user the upload has started
        Toast.makeText(this, "Sende Sprachnachricht...", Toast.LENGTH_SHORT).show()
        // Uses the same fallback id rule as sendMessage.
        val myId = prefs.userId ?: "usr_${prefs.username.lowercase().replace(" ", "_")}"

        networkClient.uploadVoiceNote(file, durationSec, object : NetworkClient.NetworkCallback {
            override fun onSuccess(response: JSONObject) {
                val audioUrlRaw = response.optString("audio_url")
                // A relative path from the server is prefixed with the configured server URL; for
                // example, "uploads/a.m4a" becomes serverUrl + "/uploads/a.m4a".
                val audioUrl = if (audioUrlRaw.startsWith("http")) audioUrlRaw else "${prefs.serverUrl}/$audioUrlRaw"

                // Now broadcast message with the specific audioURL attached
                networkClient.sendMessage(
                    senderId = myId,
                    senderName = prefs.username,
                    senderAvatar = prefs.avatar,
                    senderColor = prefs.userColor,
                    messageText = "🎤 Sprachnachricht (${durationSec}s)",
                    recipientId = if (chatMode == "direct") directRecipientId else null,
                    recipientName = if (chatMode == "direct") directRecipientName else null,
                    messageType = "voice",
                    audioUrl = audioUrl,
                    audioDuration = durationSec,
                    callback = object : NetworkClient.NetworkCallback {
                        override fun onSuccess(res: JSONObject) {
                            // The cache file is deleted only after both the upload and the send
                            // succeed; on either failure it stays in the cache.
                            file.delete()
                            pollMessages()
                        }
                        override fun onError(err: String) {
                            runOnUiThread {
                                Toast.makeText(this@ChatActivity, "Senden fehlgeschlagen: $err", Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                )
            }

            override fun onError(errorMessage: String) {
                runOnUiThread {
                    Toast.makeText(this@ChatActivity, "Upload fehlgeschlagen: $errorMessage", Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
