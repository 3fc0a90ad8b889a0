// Stand-in for com.github.anastr.speedviewlib.AwesomeSpeedometer (SpeedView library, not served
// here): a plain gauge, an arc with a needle and the current speed as a number.
package com.github.anastr.speedviewlib

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import kotlin.math.cos
import kotlin.math.min
import kotlin.math.sin

class AwesomeSpeedometer @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    val minSpeed = 0f
    val maxSpeed = 100f

    /** Current speed, kept within minSpeed..maxSpeed like the library does. */
    var speed = minSpeed
        private set

    private val density = resources.displayMetrics.density
    private val arcPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        strokeWidth = 10 * density
        color = Color.rgb(0, 150, 136)
    }
    private val needlePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        strokeWidth = 4 * density
        color = Color.rgb(211, 47, 47)
    }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.BLACK
        textAlign = Paint.Align.CENTER
        textSize = 20 * density
    }
    private val oval = RectF()

    fun speedTo(speed: Float) {
        this.speed = speed.coerceIn(minSpeed, maxSpeed)
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val cx = width / 2f
        val cy = height / 2f
        val radius = min(width, height) / 2f - arcPaint.strokeWidth
        if (radius <= 0f) return
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius)
        // The gauge runs clockwise over 270 degrees, from bottom left (135) to bottom right.
        canvas.drawArc(oval, 135f, 270f, false, arcPaint)
        val angle = Math.toRadians((135.0 + 270.0 * (speed - minSpeed) / (maxSpeed - minSpeed)))
        val needle = radius * 0.85f
        canvas.drawLine(cx, cy, cx + needle * cos(angle).toFloat(), cy + needle * sin(angle).toFloat(), needlePaint)
        canvas.drawText(String.format("%.1f", speed), cx, cy + radius * 0.6f, textPaint)
    }
}
