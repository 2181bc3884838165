/*
 * Renders a map marker into a bitmap. It has a rounded dark banner with name and status text, a
 * circle filled with the user's color and showing the avatar text, a pointer triangle below the
 * circle, and a small status dot. All sizes are dp values multiplied by the screen density. Layers
 * are drawn in a fixed order, each covering the ones before it: banner, pointer, shadow, fill,
 * ring, avatar, dot. Offline users get a dimmed circle color, a gray dot and different banner
 * text.
 */
package de.sylarel.tracker

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.drawable.BitmapDrawable
import android.graphics.drawable.Drawable
import java.util.Locale

object RadarMarkerHelper {

    fun createAvatarMarkerDrawable(
        context: Context,
        username: String,
        avatar: String,
        hexColor: String,
        isOnline: Boolean,
        speedKmh: Float = 0f,
        timeAgo: String = ""
    ): Drawable {
        // With density 3, circleSize is 168 px, and the total height of 22 + 56 + 10 + 6 = 94 dp
        // becomes about 282 px.
        val density = context.resources.displayMetrics.density
        
        // Dimensions
        val circleSize = (56 * density).toInt()
        val pointerHeight = (10 * density).toInt()
        val bannerHeight = (22 * density).toInt()
        val shadowPadding = (6 * density).toInt()

        // With these constants the 120 dp term is the larger one, so it sets the width. The 56 +
        // 20 dp term only matters if the circle size grows.
        val totalWidth = maxOf((120 * density).toInt(), circleSize + (20 * density).toInt())
        val totalHeight = bannerHeight + circleSize + pointerHeight + shadowPadding

        val bitmap = Bitmap.createBitmap(totalWidth, totalHeight, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        val centerX = totalWidth / 2f
        val bannerTop = 2f * density
        // With density 2, circleSize is 112 and the circle centre sits at y = 44 + 56 = 100. The
        // radius is 56 - 6 = 50, leaving a 3 dp margin for the ring and shadow.
        val circleCenterY = bannerHeight + (circleSize / 2f)
        val radius = circleSize / 2f - 3f * density

        // 1. Draw Top Banner (Username + Speed + Time ago)
        val bannerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#E60F172A") // Dark shadow blue
            style = Paint.Style.FILL
            setShadowLayer(4f * density, 0f, 2f * density, Color.parseColor("#80000000"))
        }
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = 11f * density
            typeface = Typeface.create(Typeface.DEFAULT, Typeface.BOLD)
            textAlign = Paint.Align.CENTER
        }

        // Cases are checked in order, so an online user above 1 km/h always shows speed, even when
        // timeAgo is set. At exactly 1.0 km/h or below, the else branch applies. An offline user
        // with no timeAgo gets "(Offline)" appended.
        val displayText = when {
            isOnline && speedKmh > 1.0f -> {
                // %.0f rounds to whole numbers, so 42.6 becomes "43 km/h". The locale only affects
                // number formatting.
                val speedStr = String.format(Locale.GERMANY, "%.0f km/h", speedKmh)
                "$username • $speedStr"
            }
            !isOnline -> {
                if (timeAgo.isNotEmpty()) "$username • $timeAgo" else "$username (Offline)"
            }
            else -> {
                if (timeAgo.isNotEmpty()) "$username • $timeAgo" else username
            }
        }

        val textBounds = Rect()
        textPaint.getTextBounds(displayText, 0, displayText.length, textBounds)
        // Adds 9 dp of padding on each side of the measured text, with a floor of 60 dp so short
        // names still get a readable pill.
        val bannerWidth = (textBounds.width() + 18 * density).coerceAtLeast(60f * density)
        
        val bannerRect = RectF(
            centerX - bannerWidth / 2f,
            bannerTop,
            centerX + bannerWidth / 2f,
            bannerHeight.toFloat()
        )
        canvas.drawRoundRect(bannerRect, 10f * density, 10f * density, bannerPaint)
        // Ascent is negative and descent is positive, so subtracting their mean shifts the
        // baseline until the glyphs are vertically centred on the banner's middle.
        val bannerTextY = bannerRect.centerY() - ((textPaint.descent() + textPaint.ascent()) / 2f)
        canvas.drawText(displayText, centerX, bannerTextY, textPaint)

        // Parse hex color safely
        val colorInt = try {
            var parsed = Color.parseColor(hexColor)
            // If offline, desaturate and dim the color
            if (!isOnline) {
                val r = Color.red(parsed)
                val g = Color.green(parsed)
                val b = Color.blue(parsed)
                // Mix 60% of the color with 40% slate gray (#64748B)
                val newR = (r * 0.6f + 40.0f).toInt()
                val newG = (g * 0.6f + 46.4f).toInt()
                val newB = (b * 0.6f + 55.600002f).toInt()
                parsed = Color.rgb(newR, newG, newB)
            }
            parsed
        } catch (e: Exception) {
            if (isOnline) Color.parseColor("#00F5D4") else Color.parseColor("#64748B")
        }

        // 2. Draw pointer triangle under the avatar circle
        val pointerPath = Path()
        // The triangle's base starts 2 dp inside the circle so the fill drawn later covers its top
        // edge. The tip lands pointerHeight below the circle and still inside the bitmap, because
        // the radius is 3 dp short of half of circleSize.
        pointerPath.moveTo(centerX - 8f * density, circleCenterY + radius - 2f * density)
        pointerPath.lineTo(centerX, circleCenterY + radius + pointerHeight)
        pointerPath.lineTo(centerX + 8f * density, circleCenterY + radius - 2f * density)
        pointerPath.close()

        val pointerPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = colorInt
            style = Paint.Style.FILL
        }
        canvas.drawPath(pointerPath, pointerPaint)

        // 3. Draw Circle Shadow
        val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.parseColor("#66000000")
            style = Paint.Style.FILL
            setShadowLayer(6f * density, 0f, 3f * density, Color.parseColor("#99000000"))
        }
        // The shadow circle is 2 dp larger than the fill and drawn first, so only its rim and blur
        // show around the colored disc.
        canvas.drawCircle(centerX, circleCenterY, radius + 2f * density, shadowPaint)

        // 4. Draw Circle Fill Background
        val fillPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = colorInt
            style = Paint.Style.FILL
        }
        canvas.drawCircle(centerX, circleCenterY, radius, fillPaint)

        // 5. Draw Circle White Stroked Ring
        val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 3f * density
        }
        // A stroke is centred on its path, so a 3 dp ring at radius - 1.5 dp spans from radius - 3
        // to radius, flush with the fill's edge.
        canvas.drawCircle(centerX, circleCenterY, radius - 1.5f * density, strokePaint)

        // 6. Draw Emoji / Initials inside circle
        val avatarPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 24f * density
            textAlign = Paint.Align.CENTER
        }
        // No color is set on this paint, so it draws with Paint's default black; emoji glyphs keep
        // their own colors. The baseline is centred the same way as the banner text.
        val avatarTextY = circleCenterY - ((avatarPaint.descent() + avatarPaint.ascent()) / 2f)
        canvas.drawText(avatar, centerX, avatarTextY, avatarPaint)

        // 7. Draw small Online Status Dot (top right corner of circle)
        val dotPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = if (isOnline) Color.parseColor("#10B981") else Color.parseColor("#94A3B8") // Green if online, Gray if offline
            style = Paint.Style.FILL
        }
        val dotStroke = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            style = Paint.Style.STROKE
            strokeWidth = 1.5f * density
        }

        // An offset of 0.7 along both axes places the dot about 0.99 radii from the centre on the
        // upper-right diagonal, so it straddles the ring.
        val dotX = centerX + radius * 0.7f
        val dotY = circleCenterY - radius * 0.7f
        val dotRadius = 4.5f * density
        canvas.drawCircle(dotX, dotY, dotRadius, dotPaint)
        // Drawing the fill and then a white stroke at the same radius outlines the dot so it
        // stands out against the circle color.
        canvas.drawCircle(dotX, dotY, dotRadius, dotStroke)

        // A new bitmap is allocated on every call. Passing the resources lets the drawable use the
        // screen density for its intrinsic size.
        return BitmapDrawable(context.resources, bitmap)
    }
}
