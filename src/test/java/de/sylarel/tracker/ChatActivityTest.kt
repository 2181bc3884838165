/*
 * Drives ChatActivity under Robolectric against the StubServer rule. Each test prepares accounts
 * and messages through server calls, launches the activity, acts on its views and then compares
 * the texts in the RecyclerView rows with what /api/messages returns. Results that arrive over the
 * network are checked through waitUntil with a condition. The voice tests read and write private
 * fields of ChatActivity by reflection: one supplies the bytes a microphone would record, and one
 * inspects the recorder. StopFailsRecorder swaps in a MediaRecorder whose stop throws.
 */
package de.sylarel.tracker

import android.Manifest
import android.content.Intent
import android.media.MediaRecorder
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import java.io.File
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowMediaRecorder
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {
    /**
     * A fresh stub server for each test, so ids and message lists start out empty in every test.
     */
    @get:Rule val server = StubServer()
    private lateinit var bobId: String
    private lateinit var carol: JSONObject
    /**
     * Read from carol's registration response on each access. It only works after accounts has
     * run, because carol is lateinit.
     */
    private val carolId get() = carol.getJSONObject("user").getString("id")

    /**
     * Runs before each test. Bob is registered and logged into the app, so the activity acts as
     * bob. Carol is only registered; her messages are sent with her own token.
     */
    @Before
    fun accounts() {
        val bob = server.register("bob")
        server.loginApp(bob)
        bobId = bob.getJSONObject("user").getString("id")
        carol = server.register("carol")
    }

    /**
     * Posts a text message as `from`, authorised with its token and with a fixed avatar and color.
     * When `to` is null, recipient_id is sent as null, which the server treats as a group message.
     */
    private fun post(from: JSONObject, text: String, to: String? = null) = server.call("POST", "/api/messages",
        server.json("sender_id" to from.getJSONObject("user").getString("id"), "sender_name" to from.getJSONObject("user").getString("username"),
            "sender_avatar" to "🦊", "sender_color" to "#F72585", "message" to text, "recipient_id" to to, "message_type" to "text"),
        from.getString("token"))

    /**
     * Reads the tvMessage text of each child the RecyclerView currently has laid out, in adapter
     * order. Rows that are not attached are not seen.
     */
    private fun shown(activity: ChatActivity): List<String> {
        val rv = activity.findViewById<RecyclerView>(R.id.rvMessages)
        return (0 until rv.childCount).map { rv.getChildAt(it).findViewById<TextView>(R.id.tvMessage).text.toString() }
    }

    /**
     * Lists the server's messages from the start (since_id=0) as bob sees them. with_user_id is
     * added only when a partner is given, which direct mode needs.
     */
    private fun serverTexts(mode: String, with: String? = null): List<String> {
        val all = server.call("GET", "/api/messages?since_id=0&mode=$mode&user_id=$bobId" + (with?.let { "&with_user_id=$it" } ?: ""))
            .getJSONArray("messages")
        return (0 until all.length()).map { all.getJSONObject(it).getString("message") }
    }

    /**
     * Fills the input and clicks send. The activity reads the EditText when the click arrives.
     */
    private fun type(activity: ChatActivity, text: String) {
        activity.findViewById<EditText>(R.id.etMessageInput).setText(text)
        activity.findViewById<View>(R.id.btnSend).performClick()
    }

    @Test
    fun groupChatLoadsPollsAndSends() {
        // Posted before launch, so it must appear through the first load rather than through
        // polling.
        post(carol, "Hallo zusammen")
        val activity = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        waitUntil("first load") { shown(activity) == listOf("Hallo zusammen") }

        type(activity, "Hi Carol")
        waitUntil("own message") { shown(activity) == listOf("Hallo zusammen", "Hi Carol") }
        // The message after since_id=1 is bob's own. Its recipient_id must be JSON null, so a send
        // from the group chat carries no recipient.
        assertEquals(JSONObject.NULL, server.call("GET", "/api/messages?since_id=1&mode=group").getJSONArray("messages")
            .getJSONObject(0).get("recipient_id"))

        // Input of only whitespace. The later check that the server holds exactly three texts
        // shows it was never sent.
        type(activity, "   ")
        post(carol, "Neu von Carol")
        // Advances the main looper's clock by three seconds, so a poll scheduled on it can run and
        // fetch carol's new message.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        waitUntil("polled") { shown(activity).size == 3 }
        assertEquals(listOf("Hallo zusammen", "Hi Carol", "Neu von Carol"), serverTexts("group"))

        // Checked right after the click with no waiting, so the refusal for a banned role happens
        // on the spot, with a toast.
        server.prefs.userRole = "gesperrt"
        type(activity, "darf nicht")
        assertEquals("Dein Account ist gesperrt. Du kannst keine Nachrichten senden.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun directChatShowsOnlyThePairAndSendsToTheRecipient() {
        // Three messages: a group one, one from carol to bob, and one from dave to bob. The direct
        // chat with carol must show only the second.
        val dave = server.register("dave")
        post(carol, "Gruppe")
        post(carol, "Nur für Bob", bobId)
        post(dave, "Von Dave", bobId)
        // These two extras open the activity in direct mode with carol as the partner.
        val intent = Intent().putExtra("target_user_id", carolId).putExtra("target_user_name", "carol")
        val activity = Robolectric.buildActivity(ChatActivity::class.java, intent).setup().get()
        waitUntil("direct messages") { shown(activity) == listOf("Nur für Bob") }

        type(activity, "Hallo Carol")
        waitUntil("sent") { shown(activity) == listOf("Nur für Bob", "Hallo Carol") }
        // In direct mode the server returns both directions of the pair: carol's message to bob
        // and bob's reply.
        assertEquals(listOf("Nur für Bob", "Hallo Carol"), serverTexts("direct", carolId))

        // the picker lists the other users
        activity.findViewById<View>(R.id.btnSelectRecipient).performClick()
        // The dialog appears only after the user list has loaded, so the test waits for it.
        waitUntil("picker") { ShadowDialog.getLatestDialog() is androidx.appcompat.app.AlertDialog }
        val picker = ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog
        val names = (0 until picker.listView.adapter.count).map { picker.listView.adapter.getItem(it).toString() }
        // Entries read "name (avatar)". Bob himself is not listed. admin is an account the server
        // holds besides the registered ones.
        assertEquals(listOf("admin (👤)", "carol (🦊)", "dave (🦊)"), names)
        // Position 2 is dave. Choosing him reloads the list with only dave's message and updates
        // the recipient label.
        shadowOf(picker.listView).performItemClick(2)
        waitUntil("dave's chat") { shown(activity) == listOf("Von Dave") }
        assertEquals("Direktchat mit: dave", activity.findViewById<TextView>(R.id.tvRecipientLabel).text.toString())
    }

    @Test
    fun voiceNoteIsRecordedUploadedAndPlayedWithProgress() {
        val activity = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        val mic = activity.findViewById<View>(R.id.btnVoiceNote)
        // Without the permission, the first click only requests RECORD_AUDIO and does not record.
        mic.performClick()
        assertEquals(listOf(Manifest.permission.RECORD_AUDIO), shadowOf(activity).lastRequestedPermission.requestedPermissions.toList())

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        mic.performClick()
        // With the permission granted, the second click starts recording, and the recording status
        // row is shown.
        assertEquals(View.VISIBLE, activity.findViewById<View>(R.id.llRecordingStatus).visibility)
        // the microphone's part: the recorder's output file gets the recorded bytes
        val field = ChatActivity::class.java.getDeclaredField("voiceFile").apply { isAccessible = true }
        (field.get(activity) as File).writeBytes(ByteArray(2048) { it.toByte() })
        // The third click stops and uploads. The 2048 bytes written into voiceFile must come back
        // intact from audio_url.
        mic.performClick()

        val rv = activity.findViewById<RecyclerView>(R.id.rvMessages)
        waitUntil("voice message") { rv.childCount == 1 && rv.getChildAt(0).findViewById<View>(R.id.voicePlayerLayout).visibility == View.VISIBLE }
        val row = rv.getChildAt(0)
        // The duration is measured while recording, so only its shape is checked: from 0:01 to
        // 0:09.
        assertTrue(row.findViewById<TextView>(R.id.tvVoiceDuration).text.matches(Regex("0:0[1-9]")))
        val voice = server.call("GET", "/api/messages?since_id=0&mode=group").getJSONArray("messages").getJSONObject(0)
        assertEquals("voice", voice.getString("message_type"))
        val audioUrl = voice.getString("audio_url")
        assertEquals(2048, java.net.URL(audioUrl).readBytes().size)

        // Carol posts a voice message that reuses the same audio_url with duration 42. Its label
        // "0:42" tells the two rows apart.
        server.call("POST", "/api/messages", server.json("sender_id" to carolId, "sender_name" to "carol", "message" to "🎤",
            "message_type" to "voice", "audio_url" to audioUrl, "audio_duration" to 42), carol.getString("token"))
        waitUntil("carol's voice message") { rv.childCount == 2 }
        // Rows are looked up again on each call: true finds carol's row by its "0:42" label, false
        // finds bob's. A row can be rebound to a different message between checks.
        fun voiceRow(carols: Boolean) = (0 until rv.childCount).map { rv.getChildAt(it) }
            .first { (it.findViewById<TextView>(R.id.tvVoiceDuration).text == "0:42") == carols }
        // The resource id the play button's drawable was created from, for example ic_play or
        // ic_stop.
        fun icon(row: View) = shadowOf(row.findViewById<ImageButton>(R.id.btnPlayVoice).drawable).createdFromResId
        fun progress(row: View) = row.findViewById<ProgressBar>(R.id.pbVoiceProgress).progress

        // Gives ShadowMediaPlayer a 6000 ms clip with no preparation delay for this URL. Without
        // this entry the player cannot prepare the source.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audioUrl), ShadowMediaPlayer.MediaInfo(6000, 0))
        voiceRow(true).findViewById<View>(R.id.btnPlayVoice).performClick()
        // 1600 ms into the 6000 ms clip is about 27 percent. The range 20..30 leaves room for the
        // step at which progress is updated.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600))
        // the stop icon and the progress follow the playing message, whichever row shows it
        assertEquals(R.drawable.ic_stop, icon(voiceRow(true)))
        assertTrue("progress ${progress(voiceRow(true))}", progress(voiceRow(true)) in 20..30)
        assertEquals(R.drawable.ic_play, icon(voiceRow(false)))
        assertEquals(0, progress(voiceRow(false)))

        // a tap stops it, and no row keeps the progress
        voiceRow(true).findViewById<View>(R.id.btnPlayVoice).performClick()
        // Lets the stop reach the UI. Both rows then show the play icon and zero progress.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        assertEquals(R.drawable.ic_play, icon(voiceRow(true)))
        assertEquals(listOf(0, 0), listOf(progress(voiceRow(true)), progress(voiceRow(false))))
    }

    /**
     * Runs with StopFailsRecorder, so the recorder's stop throws on the second click.
     */
    @Test
    @Config(shadows = [StopFailsRecorder::class])
    fun aVoiceNoteStoppedAtOnceFreesTheRecorder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO)
        val activity = Robolectric.buildActivity(ChatActivity::class.java).setup().get()
        val mic = activity.findViewById<View>(R.id.btnVoiceNote)
        mic.performClick()
        // Fetched after recording has started. Even though stop throws, the next click must leave
        // this recorder in the released state.
        val recorder = ChatActivity::class.java.getDeclaredField("mediaRecorder").apply { isAccessible = true }.get(activity) as MediaRecorder
        mic.performClick()
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).state)
    }
}

/** A recorder whose stop() fails, as it does when it is stopped right after it started. */
@Implements(MediaRecorder::class)
class StopFailsRecorder : ShadowMediaRecorder() {
    /**
     * Always throws, so the code around the activity's stop call is exercised.
     */
    @Implementation
    override fun stop(): Unit = throw RuntimeException("stop failed")
}
