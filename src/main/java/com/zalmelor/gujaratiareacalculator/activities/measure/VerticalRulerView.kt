package com.zalmelor.gujaratiareacalculator.activities.measure

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.util.AttributeSet
import android.view.View

class VerticalRulerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {

    private val backgroundPaint = Paint().apply {
        color = Color.parseColor("#FFF176")
        style = Paint.Style.FILL
    }

    private val borderPaint = Paint().apply {
        color = Color.DKGRAY
        strokeWidth = 3f
        style = Paint.Style.STROKE
    }

    private val tickPaint = Paint().apply {
        color = Color.BLACK
        strokeWidth = 5f
        isAntiAlias = true
    }

    private val textPaint = Paint().apply {
        color = Color.BLACK
        textSize = 40f
        typeface = Typeface.DEFAULT_BOLD
        isAntiAlias = true
    }

    var isInchMode = false
        set(value) {
            field = value
            // Changing the mode redraws the view at once.
            invalidate()
        }

    var drawOnRightSide = false // true = numbers/ticks at right edge
        set(value) {
            field = value
            invalidate()
        }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        val w = width.toFloat()
        val h = height.toFloat()

        // Background
        canvas.drawRect(RectF(0f, 0f, w, h), backgroundPaint)
        canvas.drawRect(RectF(0f, 0f, w, h), borderPaint)

        // xdpi is the reported physical pixels per inch along x, and it is used for vertical
        // spacing as well. Example: 420 dpi gives about 165.4 px per cm.
        val ppi = resources.displayMetrics.xdpi
        val pxPerCm = ppi / 2.54f
        val pxPerInch = ppi

        val unitPx = if (isInchMode) pxPerInch else pxPerCm
        // Counted in tenths of a unit: 150 ticks is 15 cm and 60 ticks is 6 in, each limited
        // further by the view height.
        val totalMarks = if (isInchMode) 60 else 150  // 6 inches or 15 cm
        val unit = if (isInchMode) "in" else "cm"

        // Physical ruler calibration (1cm = 10mm etc.)
        val tickDivision = 10   // 10 equal ticks per unit
        val tickSpacing = unitPx / tickDivision // spacing between ticks

        val textHeight = textPaint.descent() - textPaint.ascent()

        for (i in 0..totalMarks) {
            val posY = i * tickSpacing
            // Stops before the label of a tick near the bottom would run past the view.
            if (posY > h - textHeight) break  // 'h' is the total height of VerticalRulerView

            // Integer division would drop the tenths, so float division keeps the unit value
            // correct.
            val unitValue = i.toFloat() / tickDivision  // 0.1, 0.2,... up to max

            // Tick sizes based on position
                val tickLen = when {
                    // Checked in this order, so whole-unit ticks are the longest, half-unit ticks
                    // come next, and only whole units get labels.
                    i % tickDivision == 0 -> 80f  // full unit (1cm or 1inch)
                    i % (tickDivision / 2) == 0 -> 50f  // half unit
                    else -> 30f  // small ticks
                }

            if (drawOnRightSide) {
                // Ruler on right side: ticks from right edge, text to left of ticks
                val startX = w - tickLen
                canvas.drawLine(startX, posY, w, posY, tickPaint)

                if (i % tickDivision == 0) {
                    val label = "${unitValue.toInt()} $unit"
                    val textWidth = textPaint.measureText(label)
                    // The label is right-aligned just inside the tick's start, so it ends 10 px to
                    // the left of the tick.
                    canvas.drawText(label, startX - textWidth - 10f, posY + textHeight / 2, textPaint)
                }
            } else {
                // Ruler on left side: ticks from left edge, text to right of ticks
                canvas.drawLine(0f, posY, tickLen, posY, tickPaint)

                if (i % tickDivision == 0) {
                    val label = "${unitValue.toInt()} $unit"
                    canvas.drawText(label, tickLen + 10f, posY + textHeight / 2, textPaint)
                }
            }
        }
    }

}
