/*
 * Draws a horizontal ruler along the view's top edge in white. Each tick uses a fixed 50 px step,
 * and every fifth tick is taller and carries a centimetre label.
 */
package com.zalmelor.gujaratiareacalculator.activities.measure

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

class TransparentRulerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val paint = Paint().apply {
        color = Color.WHITE    // Ruler lines color
        strokeWidth = 4f
        textSize = 36f
        isAntiAlias = true
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        // This is a fixed pixel count, not derived from screen density, so the real length of one
        // step differs between devices.
        val pixelPerCm = 50

        for (i in 0..width step pixelPerCm) {
            // With width 300, ticks fall at 0, 50 … 300 because the range is inclusive. Only 0 and
            // 250 are big ticks, and 250 is labelled "5 cm".
            val isBigTick = (i % (pixelPerCm * 5)) == 0
            val tickHeight = if (isBigTick) 60f else 30f
            canvas.drawLine(i.toFloat(), 0f, i.toFloat(), tickHeight, paint)

            if (isBigTick) {
                val cmText = "${i / pixelPerCm} cm"
                canvas.drawText(cmText, i + 5f, tickHeight + 30f, paint)
            }
        }
    }
}
