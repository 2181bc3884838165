/*
 * Fills a RecyclerView with RadarUser rows for an admin screen and passes taps on each row's three
 * buttons to callbacks the caller supplies. The adapter holds its own list, which setUsers
 * replaces as a whole. onCreateViewHolder inflates a row binding, and onBindViewHolder hands the
 * user at that position to ViewHolder.bind. bind then sets the texts, the role color, the avatar
 * and the frame tint. Rows are recycled, so both avatar branches and the color fallback set their
 * views explicitly and leave nothing from the previous user behind.
 */
package de.sylarel.tracker

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import de.sylarel.tracker.databinding.ItemAdminUserBinding

/**
 * RecyclerView-Adapter für den Admin-Bereich.
 * Zeigt alle Benutzer mit Avatar, Farbe, Rolle und letztem Online-Zeitpunkt an.
 */
class AdminUserAdapter(
    private val onChangeRole: (RadarUser) -> Unit,
    private val onResetPassword: (RadarUser) -> Unit,
    private val onDeleteUser: (RadarUser) -> Unit
) : RecyclerView.Adapter<AdminUserAdapter.ViewHolder>() {

    /**
     * Separate copy of the caller's list, so later changes to that list only show up after
     * setUsers is called again.
     */
    private val users = mutableListOf<RadarUser>()

    /**
     * Swaps the whole content and redraws every row. There is no diffing, so one changed user
     * rebinds all visible rows.
     */
    fun setUsers(list: List<RadarUser>) {
        users.clear()
        users.addAll(list)
        notifyDataSetChanged()
    }

    inner class ViewHolder(private val binding: ItemAdminUserBinding) :
        RecyclerView.ViewHolder(binding.root) {
        fun bind(user: RadarUser) {
            binding.tvAdminUsername.text = user.username
            // timeAgo is always shown. Only a null lastSeen is replaced by "Nie" inside the
            // parentheses.
            binding.tvAdminLastSeen.text = "Zuletzt: ${user.timeAgo} (${user.lastSeen ?: "Nie"})"

            val roleUpper = user.role.uppercase()
            binding.tvAdminRoleBadge.text = roleUpper
            // The role is matched case-insensitively, so "Admin" and "ADMIN" get the same color.
            // Any role other than the two listed falls into else.
            binding.tvAdminRoleBadge.setTextColor(
                when (user.role.lowercase()) {
                    "admin" -> android.graphics.Color.parseColor("#F5A623")
                    "gesperrt" -> android.graphics.Color.parseColor("#EF4444")
                    else -> android.graphics.Color.parseColor("#00F5D4")
                }
            )

            // Foto oder Emoji als Avatar
            val imgUrl = user.avatarImageUrl
            // The type must equal "photo" exactly, case-sensitive. A photo type with a null or
            // empty URL falls back to the emoji branch.
            if (user.avatarType == "photo" && !imgUrl.isNullOrEmpty()) {
                binding.ivUserPhoto.visibility = View.VISIBLE
                binding.tvUserEmoji.visibility = View.GONE
                // Lädt das Avatarbild über den ImageHelper
                ImageHelper.loadAvatarIntoView(imgUrl, binding.ivUserPhoto, user.avatar)
            } else {
                binding.ivUserPhoto.visibility = View.GONE
                binding.tvUserEmoji.visibility = View.VISIBLE
                binding.tvUserEmoji.text = user.avatar
            }

            // Farbe des Users als Rahmen
            try {
                // parseColor throws on a null or malformed value, for example one without a
                // leading '#'. The catch below handles that case.
                val userColor = android.graphics.Color.parseColor(user.color)
                binding.avatarFrame.backgroundTintList = android.content.res.ColorStateList.valueOf(userColor)
            } catch (e: Exception) {
                // Ungültige Farbe: Rahmen in der Grundfarbe, nicht der des vorigen Users
                binding.avatarFrame.backgroundTintList = null
            }

            // Aktion-Buttons verdrahten
            binding.btnChangeRole.setOnClickListener { onChangeRole(user) }
            binding.btnResetPass.setOnClickListener { onResetPassword(user) }
            // Each bind replaces these listeners. This way a recycled row acts on the user it
            // currently shows.
            binding.btnDeleteUser.setOnClickListener { onDeleteUser(user) }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ItemAdminUserBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind(users[position])
    }

    override fun getItemCount(): Int = users.size
}
