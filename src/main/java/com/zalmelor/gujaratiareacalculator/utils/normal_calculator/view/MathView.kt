/*
 * Draws a scrollable square grid twelve cells wide and the calculation cells laid on it.
 * addOperation asks a BaseOperation for cells that start at the row
 * Cell.getNextEquationTopCoordinates gives for the existing cells. It appends them to the shared
 * list and sets scrollDown, so the next onDraw moves offsetY to show the newest rows. Every draw
 * recomputes cellSize from the width, draws grid lines shifted by the offsets, then each cell's
 * value, comma, carry mark, borders and operator. Drags in onTouchEvent move offsetX and offsetY,
 * clamped to the content size, and clearOperations empties the list so the next draw paints only
 * the grid.
 */
package com.zalmelor.gujaratiareacalculator.utils.normal_calculator.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import android.view.View

import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.modal.Cell
import com.zalmelor.gujaratiareacalculator.utils.normal_calculator.operations.base.BaseOperation

class MathView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {

    /**
     * Cells of every operation added so far; x and y are 1-based, so cell (x, y) spans
     * cellSize*(x-1) to cellSize*x horizontally and likewise vertically.
     */
    private val cells: MutableList<Cell> = ArrayList()
    /**
     * Pixel side of one cell, set to width / 12 at the start of each draw; it stays 0 until the
     * first draw, so touch limits computed before then are 0.
     */
    private var cellSize: Int = 0
    private val paint: Paint = Paint()
    private val paintCell: Paint = Paint()
    /**
     * Pointer position from the previous touch event, used to turn each move into a drag delta.
     */
    private var oldX: Float = 0F
    private var oldY: Float = 0F
    private var curX: Float = 0F
    private var curY: Float = 0F
    /**
     * Scroll translation in pixels added to every drawn coordinate; the touch clamp and the
     * scroll-to-bottom step keep both at 0 or below.
     */
    private var offsetY: Int = 0
    private var offsetX: Int = 0
    /**
     * Set by addOperation and consumed by the next draw, which then scrolls to the bottom once.
     */
    private var scrollDown = false
    /**
     * Set by clearOperations for a single draw that shows the grid without cells; that draw resets
     * it.
     */
    private var shouldClearCanvas = false
    init {
        init()
    }

    /*
        Initialize all required attribute.
     */
    private fun init() {

        //Setting paint and paint cell color and strokeWidth.
        paint.color = Color.BLACK
        paint.strokeWidth = 2f
        paintCell.color = Color.parseColor("#a3bfc1c2")
        paintCell.strokeWidth = 2f

        //This will clear the cells.
        clearCells()

        // Registering a listener also makes the view clickable; the listener only logs.
        setOnClickListener { Log.d("TAG", "onClick: nothing") }
    }

    fun clearOperations(){
        // The cells are dropped too, so later draws and operations start on an empty grid.
        clearCells()
        shouldClearCanvas = true
        invalidate()
    }

    fun addOperation(operation: BaseOperation, op1: String, op2: String) {
        // The top row is taken from the cells before the new ones are added, so each operation is
        // placed under the previous ones.
        val operationCells = operation.doOperation(op1, op2, Cell.getNextEquationTopCoordinates(cells))
        cells.addAll(operationCells)
        scrollDown = true
        invalidate()
    }

    private fun clearCells() {
        cells.clear()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        if(shouldClearCanvas){
            canvas.drawColor(Color.WHITE)
            paint.strokeWidth = 2f
            // Twelve whole columns: a 1080 px wide view gives 90 px cells, and any remainder of
            // the division is left blank at the right.
            cellSize = width / 12

            // Removing unwanted white space on top.
            if (scrollDown) {
                // Pixel bottom of the content: a next top coordinate of 20 with 90 px cells is
                // 1800, so in a 1500 px tall view offsetY becomes -300 and the last row meets the
                // bottom edge; content that fits leaves offsetY unchanged.
                val bottomMostOperatingLine = Cell.getNextEquationTopCoordinates(cells) * cellSize
                if (bottomMostOperatingLine > height) {
                    offsetY = -(bottomMostOperatingLine) + height
                }
                offsetX = 0
                scrollDown = false
            }

            // This define grid space using column.
            for (i in 0..12) {
                // Thirteen lines bound the twelve columns; only offsetX % cellSize is applied
                // because the grid repeats every cell, e.g. offsetX -130 with 90 px cells shifts
                // the lines by -40.
                canvas.drawLine(
                    (cellSize * i + offsetX % cellSize).toFloat(),
                    0f,
                    (cellSize * i + offsetX % cellSize).toFloat(),
                    height.toFloat(),
                    paintCell
                )
            }

            // This define grid space using rows.
            val rows: Int = height / cellSize
            // rows + 1 lines cover the height, shifted by the remainder of offsetY in the same
            // way.
            for (i in 0..rows) {
                canvas.drawLine(
                    0f,
                    (cellSize * i + offsetY % cellSize).toFloat(),
                    width.toFloat(),
                    (cellSize * i + offsetY % cellSize).toFloat(),
                    paintCell
                )
            }

            // Only this one draw skips the cells; later draws take the other branch.
            shouldClearCanvas = false
        }else {

            // Same background, grid and scroll steps as the branch above, followed by drawing the
            // cells.
            canvas.drawColor(Color.WHITE)
            paint.strokeWidth = 2F
            // Define cellSize.
            cellSize = width / 12

            // Removing unwanted white space on top.
            if (scrollDown) {
                val bottomMostOperatingLine = Cell.getNextEquationTopCoordinates(cells) * cellSize
                if (bottomMostOperatingLine > height) {
                    offsetY = -(bottomMostOperatingLine) + height
                }
                offsetX = 0
                scrollDown = false
            }

            // This define grid space using column.
            for (i in 0..12) {
                canvas.drawLine(
                    (cellSize * i + offsetX % cellSize).toFloat(),
                    0f,
                    (cellSize * i + offsetX % cellSize).toFloat(),
                    height.toFloat(),
                    paintCell
                )
            }

            // This define grid space using rows.
            val rows: Int = height / cellSize
            for (i in 0..rows) {
                canvas.drawLine(
                    0f,
                    (cellSize * i + offsetY % cellSize).toFloat(),
                    width.toFloat(),
                    (cellSize * i + offsetY % cellSize).toFloat(),
                    paintCell
                )
            }

            for (i in 0 until cells.size) {
                val x: Int = cells[i].xValue
                val y: Int = cells[i].yValue
                var value: String = cells[i].inside
                val operation: String = cells[i].operation
                // Text is sized to one cell, so one character fills a square.
                paint.textSize = cellSize.toFloat()

                // calculating text width to align it to center.
                val xAlignValue: Float = (cellSize - paint.measureText(value)) / 2
                val operatorXAlign: Float = (cellSize - paint.measureText(operation)) / 2
                // ascent is negative, so this centres the glyph box vertically: cellSize 90,
                // ascent -70 and descent 20 give a baseline 70 px down, and the text spans the
                // cell from top to bottom.
                val yAlignValue: Float = (cellSize - paint.descent() - paint.ascent()) / 2

                //draw number and comma if comma is true
                canvas.drawText(
                    value,
                    cellSize * (x - 1) + xAlignValue + offsetX,
                    cellSize * (y - 1) + yAlignValue + offsetY,
                    paint
                )

                // The comma is drawn at the cell's left edge, without centring.
                if (cells[i].comma) {
                    canvas.drawText(
                        ",",
                        cellSize * (x - 1) + offsetX.toFloat(),
                        cellSize * (y - 1) + yAlignValue + offsetY,
                        paint
                    )
                }

                // A carry is a half-size grey 1 drawn at the value's offsets, which were measured
                // at full size.
                if (cells[i].carrier) {
                    paint.textSize = (cellSize / 2).toFloat()
                    paint.color = Color.GRAY
                    canvas.drawText(
                        "1",
                        cellSize * (x - 1) + xAlignValue + offsetX,
                        cellSize * (y - 1) + yAlignValue + offsetY,
                        paint
                    )

                }

                //Draw cell borders.
                paint.color = Color.BLACK
                // Colour and size are restored after a carry so the borders and the operator use
                // black full-size paint; the thicker stroke lasts until the next draw resets it to
                // 2.
                paint.textSize = cellSize.toFloat()
                paint.strokeWidth = 6F
                // border holds four flags: index 0 is the bottom edge, 1 the left, 2 the top and 3
                // the right.
                if (cells[i].border[0]) {
                    canvas.drawLine(
                        (cellSize * (x - 1) + offsetX).toFloat(),
                        (cellSize * y + offsetY).toFloat(),
                        (cellSize * x + offsetX).toFloat(),
                        (cellSize * y + offsetY).toFloat(),
                        paint
                    )
                }
                if (cells[i].border[1]) {
                    canvas.drawLine(
                        (cellSize * (x - 1) + offsetX).toFloat(),
                        (cellSize * (y - 1) + offsetY).toFloat(),
                        (cellSize * (x - 1) + offsetX).toFloat(),
                        (cellSize * y + offsetY).toFloat(),
                        paint
                    )
                }
                if (cells[i].border[2]) {
                    canvas.drawLine(
                        (cellSize * (x - 1) + offsetX).toFloat(),
                        (cellSize * (y - 1) + offsetY).toFloat(),
                        (cellSize * x + offsetX).toFloat(),
                        (cellSize * (y - 1) + offsetY).toFloat(),
                        paint
                    )
                }
                if (cells[i].border[3]) {
                    canvas.drawLine(
                        (cellSize * x + offsetX).toFloat(),
                        (cellSize * (y - 1) + offsetY).toFloat(),
                        (cellSize * x + offsetX).toFloat(),
                        (cellSize * y + offsetY).toFloat(),
                        paint
                    )
                }

                // Draw operators ('+','-','*','/')
                if (operation != "") {
                    // The baseline is cellSize*(2y-1)/2 in integer arithmetic plus yAlignValue,
                    // half a cell lower than the value, so the operator is centred on the cell's
                    // bottom line: y 3 with 90 px cells gives 225 + 70, a glyph from 225 to 315
                    // around the line at 270.
                    canvas.drawText(
                        operation,
                        cellSize * (x - 1) + operatorXAlign + offsetX,
                        cellSize * (y - 1 + y) / 2 + yAlignValue + offsetY,
                        paint
                    )
                }
            }
        }
    }

    /*
       Responsible for moving canvas. 
    */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Every event is consumed by returning true, which keeps move events arriving after the
        // press.
        val eventX: Float = event.x
        val eventY: Float = event.y
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                // On press the current point is reset, so the first move's delta is measured from
                // the press point and not from the end of the previous drag.
                curX = eventX
                curY = eventY
                invalidate()
            }
            MotionEvent.ACTION_UP -> {
            }
            MotionEvent.ACTION_MOVE -> {
                curX = event.x
                curY = event.y
                val dx: Float = curX - oldX
                val dy: Float = curY - oldY
                // Deltas are added to the offsets and truncated to whole pixels.
                offsetX = (offsetX + dx).toInt()
                offsetY = (offsetY + dy).toInt()

                // Define scroll limit.
                val limitY = Cell.getNextEquationTopCoordinates(cells) * cellSize
                val limitX = Cell.getEquationRightCoordinates(cells) * cellSize

                // A positive offset is set to 0; content wider than the view stops where its right
                // edge meets the view's, e.g. limitX 1500 and width 1080 give a minimum of -420;
                // content that fits is held at 0.
                if (offsetX > 0) {
                    offsetX = 0
                } else if (offsetX < -limitX + width && width < limitX) {
                    offsetX = -limitX + width
                } else if (offsetX < -limitX + width && width >= limitX) {
                    offsetX = 0
                }

                // The same rule applies vertically, with limitY and the view height.
                if (offsetY > 0) {
                    offsetY = 0
                } else if (offsetY < -limitY + height && height < limitY) {
                    offsetY = -limitY + height
                } else if (offsetY < -limitY + height && height >= limitY) {
                    offsetY = 0
                }
                invalidate()
            }
        }

        // Saved after every event, so the next move's delta is taken from this point.
        oldX = curX
        oldY = curY
        invalidate()
        return true
    }
}
