package de.sylarel.tracker

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.widget.ImageView
import java.net.URL
import java.util.concurrent.Executors

/**
 * Loads avatar photos off the main thread. When a picture can't be loaded, the fallback avatar
 * text is drawn into the view instead, since the callers hide their text avatar while a photo shows.
 */
object ImageHelper {

    private val executor = Executors.newSingleThreadExecutor()

    fun loadAvatarIntoView(url: String, imageView: ImageView, fallbackAvatar: String) {
        executor.execute {
            val bitmap = try {
                URL(url).openStream().use { BitmapFactory.decodeStream(it) }
            } catch (e: Exception) {
                null
            } ?: textBitmap(fallbackAvatar)
            imageView.post { imageView.setImageBitmap(bitmap) }
        }
    }

    private fun textBitmap(text: String): Bitmap {
        val size = 96
        val bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)
        val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = size * 0.6f
            textAlign = Paint.Align.CENTER
        }
        val y = size / 2f - (paint.descent() + paint.ascent()) / 2f
        Canvas(bitmap).drawText(text, size / 2f, y, paint)
        return bitmap
    }
}
