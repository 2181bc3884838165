/*
 * Shows chat messages as rows and plays their voice messages. Each bound row shows the sender's
 * colour, a photo or text avatar, a direct-message badge, either the text or a voice player, a
 * location marker, and alignment by whether the message is the user's own. All rows share one
 * MediaPlayer, and playingMessageId records which message it belongs to. Each playback change
 * calls notifyDataSetChanged, so the row showing that message rebinds, gets the stop icon and
 * starts the progress poller on the main-looper handler. releasePlayer stops playback and frees
 * the player.
 */
package de.sylarel.tracker

import android.content.res.ColorStateList
import android.graphics.Color
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import de.sylarel.tracker.databinding.ItemChatMessageBinding

class ChatAdapter : RecyclerView.Adapter<ChatAdapter.ViewHolder>() {

    /**
     * Adapter positions index this list directly; it is only replaced whole or appended to.
     */
    private val messages = mutableListOf<ChatMessage>()
    /**
     * At most one player exists at a time, and it is null whenever nothing is loaded or playing.
     */
    private var mediaPlayer: MediaPlayer? = null
    /**
     * -1 means no message, and is compared with ChatMessage.id.
     */
    private var playingMessageId: Long = -1
    /**
     * Bound to the main looper so the poller's runnable can touch views.
     */
    private val progressHandler = Handler(Looper.getMainLooper())
    /**
     * Kept so that starting a new poller, or stopping audio, can cancel the previous one and only
     * one loop runs.
     */
    private var activeProgressRunnable: Runnable? = null

    /**
     * Every row is redrawn, because old and new positions are not matched.
     */
    fun setMessages(newMessages: List<ChatMessage>) {
        messages.clear()
        messages.addAll(newMessages)
        notifyDataSetChanged()
    }

    /**
     * Only the new range is announced: with 10 messages and 3 added, positions 10 to 12 are
     * inserted.
     */
    fun addMessages(newMessages: List<ChatMessage>) {
        val startPos = messages.size
        messages.addAll(newMessages)
        notifyItemRangeInserted(startPos, newMessages.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemChatMessageBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(messages[position])
    }

    override fun getItemCount(): Int = messages.size

    inner class ViewHolder(val binding: ItemChatMessageBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * Every branch below sets both visible and hidden states, so a recycled view keeps nothing
         * from the row it showed before.
         */
        fun bind(m: ChatMessage) {
            binding.tvSenderName.text = m.senderName
            binding.tvTime.text = m.timeFormatted

            // Farben & Avatar anwenden
            try {
                // parseColor throws on a null or malformed value. The name and avatar then get the
                // layout's colours back, not those of the row the view showed before.
                val colorInt = Color.parseColor(m.senderColor)
                binding.tvSenderName.setTextColor(colorInt)
                binding.avatarFrame.backgroundTintList = ColorStateList.valueOf(colorInt)
            } catch (e: Exception) {
                binding.tvSenderName.setTextColor(binding.root.context.getColor(R.color.accent_cyan))
                binding.avatarFrame.backgroundTintList = null
            }

            // Avatar setzen (Foto oder Text)
            if (m.senderAvatarType == "photo" && !m.senderAvatarImageUrl.isNullOrEmpty()) {
                binding.ivSenderPhoto.visibility = View.VISIBLE
                binding.tvAvatar.visibility = View.GONE
                ImageHelper.loadAvatarIntoView(m.senderAvatarImageUrl, binding.ivSenderPhoto, m.senderAvatar)
            } else {
                binding.ivSenderPhoto.visibility = View.GONE
                binding.tvAvatar.visibility = View.VISIBLE
                binding.tvAvatar.text = m.senderAvatar
            }

            // Direktnachricht Badge anzeigen
            if (!m.recipientId.isNullOrEmpty()) {
                binding.tvDirectBadge.visibility = View.VISIBLE
                if (m.isMe) {
                    binding.tvDirectBadge.text = "1:1 an ${m.recipientName ?: "Nutzer"}"
                } else {
                    binding.tvDirectBadge.text = "1:1 Direkt"
                }
            } else {
                binding.tvDirectBadge.visibility = View.GONE
            }

            // Text oder Voice Nachricht handhaben
            if (m.messageType == "voice" && !m.audioUrl.isNullOrEmpty()) {
                binding.tvMessage.visibility = View.GONE
                binding.voicePlayerLayout.visibility = View.VISIBLE
                
                // A duration of 0 or less is shown as 5 seconds; 75 seconds formats as "1:15".
                val durSec = if (m.audioDuration > 0) m.audioDuration else 5
                binding.tvVoiceDuration.text = "%d:%02d".format(durSec / 60, durSec % 60)
                
                // During asynchronous preparation isPlaying is false, so the row keeps the play
                // icon until the prepared callback rebinds.
                val isThisPlaying = (playingMessageId == m.id && mediaPlayer?.isPlaying == true)
                binding.btnPlayVoice.setImageResource(if (isThisPlaying) R.drawable.ic_stop else R.drawable.ic_play)
                // The progress follows the row that shows the playing message; every other bar is 0.
                if (isThisPlaying) startProgressTracker(mediaPlayer!!) else binding.pbVoiceProgress.progress = 0

                // Set again on every bind so a recycled row plays its current message, not the one
                // it showed before.
                binding.btnPlayVoice.setOnClickListener {
                    togglePlayVoice(m)
                }
            } else {
                binding.tvMessage.visibility = View.VISIBLE
                binding.tvMessage.text = m.messageText
                binding.voicePlayerLayout.visibility = View.GONE
            }

            // Standort-Indikator
            if (m.latitude != null && m.longitude != null) {
                binding.tvLocationAttached.visibility = View.VISIBLE
            } else {
                binding.tvLocationAttached.visibility = View.GONE
            }

            // Layout-Gravity (rechts für eigene, links für andere)
            val params = binding.bubbleLayout.layoutParams as LinearLayout.LayoutParams
            if (m.isMe) {
                binding.messageRoot.gravity = Gravity.END
                params.setMargins(60, 0, 0, 0)
                binding.bubbleLayout.setBackgroundResource(R.drawable.bg_stat_card)
                binding.avatarFrame.visibility = View.GONE
            } else {
                binding.messageRoot.gravity = Gravity.START
                params.setMargins(0, 0, 60, 0)
                binding.bubbleLayout.setBackgroundResource(R.drawable.bg_stat_card)
                binding.avatarFrame.visibility = View.VISIBLE
            }
        }

        /**
         * A tap on the playing message only stops it; a tap on any other message stops current
         * playback first and then starts this one.
         */
        private fun togglePlayVoice(m: ChatMessage) {
            if (playingMessageId == m.id && mediaPlayer?.isPlaying == true) {
                stopAudio()
                notifyDataSetChanged()
                return
            }

            stopAudio()
            playingMessageId = m.id
            // Rebinding at once returns the previously playing row to the play icon and an empty
            // bar.
            notifyDataSetChanged()

            // With no URL nothing plays, though playingMessageId stays set until the next
            // stopAudio.
            val url = m.audioUrl ?: return
            try {
                // setDataSource can throw on a bad URL; the catch below then resets the shared
                // state.
                mediaPlayer = MediaPlayer().apply {
                    setDataSource(url)
                    prepareAsync()
                    // The prepared callback is delivered later on the main looper, so registering
                    // it after prepareAsync still catches it.
                    // Rebinding gives the stop icon and the progress to whichever row shows the
                    // message by then, as this holder may show another one.
                    setOnPreparedListener { mp ->
                        mp.start()
                        notifyDataSetChanged()
                    }
                    setOnCompletionListener {
                        stopAudio()
                        notifyDataSetChanged()
                    }
                    // Returning true marks the error as handled, so MediaPlayer does not also call
                    // the completion listener.
                    setOnErrorListener { _, _, _ ->
                        stopAudio()
                        notifyDataSetChanged()
                        true
                    }
                }
            } catch (e: Exception) {
                stopAudio()
                notifyDataSetChanged()
            }
        }

        /**
         * The poller writes to this holder's binding, so each tick first checks that the holder's
         * current position still holds the playing message. A recycled holder then leaves its bar
         * untouched.
         */
        private fun startProgressTracker(player: MediaPlayer) {
            activeProgressRunnable?.let { progressHandler.removeCallbacks(it) }
            activeProgressRunnable = object : Runnable {
                override fun run() {
                    try {
                        if (player.isPlaying) {
                            val current = player.currentPosition
                            val total = player.duration
                            if (total > 0 && messages.getOrNull(bindingAdapterPosition)?.id == playingMessageId) {
                                // Integer percentage: 3000 ms of 12000 ms gives 25.
                                val progress = (current * 100 / total)
                                binding.pbVoiceProgress.progress = progress
                            }
                            // Polls every 100 ms while playing. stopAudio ends the loop, and the
                            // rebinding after it returns the bar to 0.
                            progressHandler.postDelayed(this, 100)
                        } else {
                            // Once the player stops playing, the loop resets the bar and does not
                            // reschedule itself.
                            binding.pbVoiceProgress.progress = 0
                        }
                    } catch (e: Exception) {}
                }
            }.also { progressHandler.post(it) }
        }
    }

    /**
     * The poller is removed first so no tick reads the player during release. Exceptions from stop
     * or release are ignored, and both fields are cleared in every case.
     */
    private fun stopAudio() {
        activeProgressRunnable?.let { progressHandler.removeCallbacks(it) }
        try {
            if (mediaPlayer?.isPlaying == true) {
                mediaPlayer?.stop()
            }
            mediaPlayer?.release()
        } catch (e: Exception) {}
        mediaPlayer = null
        playingMessageId = -1
    }

    /**
     * Lets code outside the adapter stop playback and free the player; the adapter has no
     * lifecycle hook of its own.
     */
    fun releasePlayer() {
        stopAudio()
    }

    class ChatViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val root: LinearLayout = itemView.findViewById(R.id.messageRoot)
        val tvAvatar: TextView = itemView.findViewById(R.id.tvAvatar)
        val bubbleLayout: LinearLayout = itemView.findViewById(R.id.bubbleLayout)
        val tvSenderName: TextView = itemView.findViewById(R.id.tvSenderName)
        val tvTime: TextView = itemView.findViewById(R.id.tvTime)
        val tvMessage: TextView = itemView.findViewById(R.id.tvMessage)
        val tvLocationAttached: TextView = itemView.findViewById(R.id.tvLocationAttached)
    }
}
