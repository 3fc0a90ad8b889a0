/*
 * Shows a bubble level driven by the accelerometer. The activity builds one custom view in
 * onCreate, registers its sensor listener in onResume and removes it in onPause. A tap on the icon
 * stores the current reading as a tare offset in shared preferences, or clears it. The view keeps
 * the latest remapped readings, subtracts the tare and eases toward the result over several
 * frames. It turns that result into offsets for a round bubble and two bar bubbles, plus two
 * rounded figures, and redraws itself continuously. Scaling factors and marker flags live on the
 * activity and are shared with the inner view.
 */
package com.zalmelor.gujaratiareacalculator.activities.spirit

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.Typeface
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Bundle
import android.text.TextPaint
import android.view.Display
import android.view.Gravity
import android.view.Surface
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat
import com.lazygeniouz.acv.AdContainerView
import com.zalmelor.gujaratiareacalculator.R
import com.zalmelor.gujaratiareacalculator.utils.purchase_handler.PurchaseHandler
import java.text.NumberFormat
import java.util.Locale
import kotlin.math.roundToLong

class SpiritActivity : AppCompatActivity(R.layout.activity_spirit) {
    var sensorManager: SensorManager? = null
    /**
     * Tracks only the icon's toggle state for this instance. It starts false on every creation,
     * even when a tare was loaded from preferences, so the first tap always takes a new tare.
     */
    private var isCalibrated = false

    /**
     * Lazy, so the view is built on first access in onCreate, after sensorManager is set. If it
     * were touched earlier, its init would find no sensor manager and viewSensor would stay null,
     * so registerListener would register nothing.
     */
    private val multiSpiritView: MultiSpiritView by lazy {
        MultiSpiritView(this)
    }

    /**
     * Looked up once and reused by onSensorChanged to pick the axis remapping for the current
     * rotation.
     */
    private val currentDisplay: Display? by lazy {
        val windowManager = this.getSystemService(WINDOW_SERVICE) as WindowManager
        @Suppress("DEPRECATION")
        val display: Display? = windowManager.defaultDisplay
        display
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
    }

    /**
     * Routes the toolbar's up arrow through the same back handling, which ends the activity.
     */
    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content is drawn behind the system bars; the insets listener below adds padding so the
        // toolbar and level are not covered.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        window.statusBarColor = ContextCompat.getColor(this, android.R.color.black)
        val windowInsetsController = WindowInsetsControllerCompat(window, window.decorView)
        // False keeps the status bar icons light, so they stay visible on the black bar.
        windowInsetsController.isAppearanceLightStatusBars = false

        val rootLayout = findViewById<View>(R.id.rootLayoutBubble)
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout) { v, insets ->
            val statusBarInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Only top and bottom insets become padding; left and right insets are ignored.
            v.setPadding(0, statusBarInsets.top, 0, statusBarInsets.bottom)
            insets
        }

        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        this.setSupportActionBar(toolbar)
        // setSupportActionBar just above guarantees an action bar here, which the non-null
        // assertions rely on.
        this.supportActionBar!!.setHomeButtonEnabled(true)
        this.supportActionBar!!.setDisplayHomeAsUpEnabled(true)
        this.supportActionBar!!.title = "\u0ab8\u0acd\u0aaa\u0abf\u0ab0\u0abf\u0a9f \u0ab2\u0ac7\u0ab5\u0ab2"
        // Must be set before multiSpiritView is first read below, because the view's init looks up
        // the accelerometer through it.
        this.sensorManager = this.getSystemService(SENSOR_SERVICE) as SensorManager
        val icon = findViewById<ImageView>(R.id.icon)
        val parent = findViewById<LinearLayout>(R.id.parent)
        // First access of the lazy property: this constructs the view, decodes its bitmaps and
        // scales the border fields.
        parent.addView(this.multiSpiritView)
        parent.gravity = Gravity.CENTER
        // Alternates between two states. The first tap makes the current raw reading the zero
        // point; the next tap clears the offset. Both paths save, so the tare survives restarts.
        icon.setOnClickListener {
            if (!this.isCalibrated) {
                this.multiSpiritView.applyValues()
                this.multiSpiritView.saveToPrefs()
                icon.setImageResource(R.drawable.calibrax)
                this.isCalibrated = true
            } else {
                this.multiSpiritView.resetValues()
                this.multiSpiritView.saveToPrefs()
                icon.setImageResource(R.drawable.bubble_normal)
                this.isCalibrated = false
            }
        }

        val mAdView = findViewById<AdContainerView>(R.id.adContainerView)
        val purchaseHandler = PurchaseHandler(this)
        // The banner loads only when the purchase handler reports that ads are not removed.
        if (!purchaseHandler.isAdRemoved) {
            val adViewId = getString(R.string.banner)
            mAdView.loadAdView(adViewId)
        }
    }

    override fun onPause() {
        super.onPause()
        // deRegisterListener asserts sensorManager is non-null, so this check keeps it from
        // throwing.
        if (this.sensorManager != null) {
            this.multiSpiritView.deRegisterListener()
        }
    }

    public override fun onResume() {
        super.onResume()
        // The listener is active only while resumed; onPause removes it again.
        if (this.sensorManager != null) {
            this.multiSpiritView.registerListener()
        }
    }

    public override fun onStart() {
        super.onStart()
    }

    var isCalibration = false
    /**
     * Four slots each. They are cleared and refilled on every frame that shows the highlighted
     * bubble, and each index maps to one marker placement drawn in onDraw.
     */
    var horizontalBarMarkers = booleanArrayOf(false, false, false, false)
    var verticalBarMarkers = booleanArrayOf(false, false, false, false)
    /**
     * Pixel offset per sensor unit, tuned for a 330-pixel background. The view's init multiplies
     * these by the real bitmap size; because the view is lazy, that happens once per activity.
     */
    var circleBorderX = 16.0f
    var circleBorderY = 16.0f
    var barBorderX = 18.0f
    var barBorderY = 18.0f
    /**
     * Converts smoothed sensor units into the displayed tilt figure; for example, 1.0 unit gives
     * 6.164.
     */
    var degreesPerUnit = 6.164f

    /**
     * Owns both the sensor listener and the drawing. onSensorChanged stores the readings in
     * sensorAtX and sensorAtY, and onDraw reads them on its next frame.
     */
    inner class MultiSpiritView(context: Context) : View(context), SensorEventListener {
        private var textPaint = TextPaint()
        private var rect = Rect()
        private var highMatrix: Matrix

        /**
         * Eased values carried between frames. Exactly 0 counts as unset, so onDraw jumps straight
         * to the reading whenever one of them is zero.
         */
        private var smoothedX = 0f
        private var smoothedY = 0f

        private var viewSensor: Sensor? = null

        /**
         * Raw readings treated as level. They are loaded from preferences, changed by the icon tap
         * and subtracted in onDraw.
         */
        private var tareX = 0f
        private var tareY = 0f
        /**
         * Latest readings after remapping to screen axes, still without the tare.
         */
        private var sensorAtX = 0f
        private var sensorAtY = 0f

        private val bg_bubble_normal: Bitmap
        private val bg_bubble_hv: Bitmap
        private val gcenter: Bitmap
        private val ghorizontal: Bitmap
        private val bubble_normal: Bitmap
        private val bubble_sq: Bitmap
        private val labelBox: Bitmap
        private val textbox: Bitmap
        private val bubble_h: Bitmap
        /**
         * Rotated copies are made once in init, so onDraw never has to transform bitmaps per
         * frame.
         */
        private val bgBubbleHvRotated90: Bitmap
        private val ghorizontalRotated90: Bitmap
        private val bubbleSqRotated90: Bitmap
        private val textboxRotated90: Bitmap
        private val textboxRotated180: Bitmap
        private val textboxRotated270: Bitmap
        private val bubbleHRotated270: Bitmap

        init {
            this.textPaint.isAntiAlias = true
            // Starting size only; onDraw resets it on every frame from the label box height.
            this.textPaint.textSize = 50f
            this.textPaint.typeface = Typeface.SERIF
            this.textPaint.textAlign = Paint.Align.LEFT
            this.textPaint.color = -0x404041
            this.highMatrix = Matrix()
            // The shared activity flag is reset whenever a view is built.
            this@SpiritActivity.isCalibration = false
            this.smoothedX = 0f
            this.smoothedY = 0f
            // Without a sensor manager, viewSensor stays null and registerListener skips
            // registration.
            if (this@SpiritActivity.sensorManager != null) {
                this.viewSensor =
                    this@SpiritActivity.sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            }
            val sharedPreferences =
                this@SpiritActivity.getSharedPreferences("PrefsCalibration", Context.MODE_PRIVATE)
            tareX = sharedPreferences.getFloat("XTare", 0f)
            tareY = sharedPreferences.getFloat("YTare", 0f)
            // Asks the decoder for 16-bit RGB_565 with dithering, which uses half the memory per
            // pixel of 32-bit ARGB when honored.
            val opts = BitmapFactory.Options()
            opts.inDither = true
            opts.inPreferredConfig = Bitmap.Config.RGB_565
            // A single matrix is reused. It is set to 90 degrees here and to 180 and 270 further
            // down, so each copy gets whichever rotation was set just before it.
            val matrix = Matrix()
            matrix.setRotate(90.0f)
            this.bg_bubble_normal =
                BitmapFactory.decodeResource(resources, R.drawable.bg_bubble_normal, opts)
            this.bg_bubble_hv =
                BitmapFactory.decodeResource(resources, R.drawable.bg_bubble_hv, opts)
            this.gcenter = BitmapFactory.decodeResource(resources, R.drawable.gcenter, opts)
            this.ghorizontal =
                BitmapFactory.decodeResource(resources, R.drawable.ghorizontal, opts)
            this.bubble_normal =
                BitmapFactory.decodeResource(resources, R.drawable.bubble_normal, opts)
            this.bubble_sq = BitmapFactory.decodeResource(resources, R.drawable.bubble_sq, opts)
            // labelBox is decoded from the textbox drawable, and textbox from bubble_margin.
            this.labelBox = BitmapFactory.decodeResource(resources, R.drawable.textbox, opts)
            this.textbox =
                BitmapFactory.decodeResource(resources, R.drawable.bubble_margin, opts)
            this.bubble_h = BitmapFactory.decodeResource(resources, R.drawable.bubble_h, opts)
            // A 90-degree turn swaps width and height, so this copy is xbgHeight wide and xbgWidth
            // tall. onDraw relies on that when placing the vertical bar.
            this.bgBubbleHvRotated90 = Bitmap.createBitmap(
                this.bg_bubble_hv,
                0,
                0,
                this.bg_bubble_hv.width,
                this.bg_bubble_hv.height,
                matrix,
                false
            )
            this.ghorizontalRotated90 = Bitmap.createBitmap(
                this.ghorizontal,
                0,
                0,
                this.ghorizontal.width,
                this.ghorizontal.height,
                matrix,
                false
            )
            this.bubbleSqRotated90 = Bitmap.createBitmap(
                this.bubble_sq,
                0,
                0,
                this.bubble_sq.width,
                this.bubble_sq.height,
                matrix,
                false
            )
            this.textboxRotated90 = Bitmap.createBitmap(
                this.textbox,
                0,
                0,
                this.textbox.width,
                this.textbox.height,
                matrix,
                false
            )
            matrix.setRotate(180.0f)
            this.textboxRotated180 = Bitmap.createBitmap(
                this.textbox,
                0,
                0,
                this.textbox.width,
                this.textbox.height,
                matrix,
                false
            )
            matrix.setRotate(270.0f)
            this.textboxRotated270 = Bitmap.createBitmap(
                this.textbox,
                0,
                0,
                this.textbox.width,
                this.textbox.height,
                matrix,
                false
            )
            // Ratio of the actual background to the 330-pixel reference. For example, a 495-pixel
            // background gives 1.5, so barBorderX becomes 27.
            val widthScale = this.bg_bubble_normal.width / 330.0f
            val heightScale = this.bg_bubble_normal.height / 330.0f
            this@SpiritActivity.barBorderX *= widthScale
            this@SpiritActivity.barBorderY *= heightScale
            this@SpiritActivity.circleBorderX *= widthScale
            this@SpiritActivity.circleBorderY *= heightScale
            // The matrix still holds the 270-degree rotation set above.
            this.bubbleHRotated270 = Bitmap.createBitmap(
                this.bubble_h,
                0,
                0,
                this.bubble_h.width,
                this.bubble_h.height,
                matrix,
                false
            )
        }

        /**
         * Clears the offset in memory only; saveToPrefs must follow to persist it.
         */
        fun resetValues() {
            this.tareX = 0f
            this.tareY = 0f
        }

        /**
         * Takes the latest raw readings as the new zero, so the displayed tilt starts again from
         * nothing.
         */
        fun applyValues() {
            this.tareX = this.sensorAtX
            this.tareY = this.sensorAtY
        }

        /**
         * apply writes asynchronously. The keys match those read in init.
         */
        fun saveToPrefs() {
            val editor: SharedPreferences.Editor =
                this@SpiritActivity.getSharedPreferences("PrefsCalibration", Context.MODE_PRIVATE).edit()
            editor.putFloat("XTare", this.tareX)
            editor.putFloat("YTare", this.tareY)
            editor.apply()
        }

        /**
         * Registers only when both a sensor manager and an accelerometer exist. The smoothness of
         * the drawing does not depend on this rate, because onDraw invalidates itself every frame.
         */
        fun registerListener() {
            if (this@SpiritActivity.sensorManager != null && this.viewSensor != null) {
                this@SpiritActivity.sensorManager!!.registerListener(
                    this,
                    this.viewSensor,
                    SensorManager.SENSOR_DELAY_UI
                )
            }
        }

        /**
         * Removes this listener from every sensor it was registered for. It assumes sensorManager
         * is non-null, which the caller checks.
         */
        fun deRegisterListener() {
            this@SpiritActivity.sensorManager!!.unregisterListener(this)
        }

        /**
         * Subtracts the tare and eases toward the reading, then lays out the horizontal bar, the
         * circle and the vertical bar around the view centre. It prints two rounded figures and
         * draws either three normal bubbles or a highlighted bubble with edge markers. The overlay
         * bitmaps come last, and the method ends by invalidating itself.
         */
        override fun onDraw(canvas: Canvas) {
            super.onDraw(canvas)
            val finalX: Float = this.sensorAtX - this.tareX
            val finalY: Float = this.sensorAtY - this.tareY
            val viewWidth: Float = getWidth().toFloat()
            val viewHeight: Float = getHeight().toFloat()
            val bgHeight: Float = this.bg_bubble_normal.height.toFloat()
            val bgWidth: Float = this.bg_bubble_normal.width.toFloat()
            val xbgWidth: Float = this.bg_bubble_hv.width.toFloat()
            val xbgHeight: Float = this.bg_bubble_hv.height.toFloat()
            val bubbleHeigh: Float = this.bubble_normal.height.toFloat()
            val bubbleSqH: Float = this.bubble_sq.height.toFloat()
            val bubbleSqW: Float = this.bubble_sq.width.toFloat()
            val textBoxW: Float = this.textbox.width.toFloat()
            val textBoxH: Float = this.textbox.height.toFloat()
            // Gap between the circle and the vertical bar: the horizontal bar's length minus the
            // circle's height minus the bar thickness. With a square circle, the vertical bar's
            // right edge then meets the horizontal bar's right end. For example, 400 − 300 − 80
            // gives 20; a negative result falls back to 5.
            val rawMargin: Float = (xbgWidth - bgHeight) - xbgHeight
            var margin: Float = rawMargin
            if (rawMargin < 0.0f) {
                margin = 5.0f
            }
            val labelBoxPadding = (this.labelBox.width / 17.0f)
            // Space left under the circle, within the vertical bar's height, after the label box.
            // Adding it at labelBoxY lines the label box's bottom up with the bottom of the
            // vertical bar; a negative result falls back to 1.
            val labelBoxTopOffset: Float = (xbgWidth - bgHeight) - this.labelBox.height
            val labelBoxForSmallView = 1.0f
            var marginlabelBox: Float = labelBoxTopOffset
            if (labelBoxTopOffset < 0.0f) {
                marginlabelBox = labelBoxForSmallView
            }

            // Top of the horizontal bar. It centres a block of height xbgWidth + 2·xbgHeight on
            // the view's middle; for example, view 1000, xbgWidth 400 and xbgHeight 80 give 500 −
            // 280 = 220.
            val xbgYStart = ((viewHeight / 2.0f) - ((xbgWidth + (xbgHeight * 2.0f)) / 2.0f))
            // An exact zero counts as unset, so the value jumps to the reading instead of easing.
            if (this.smoothedX == 0.0f) {
                this.smoothedX = finalX
            }

            if (this.smoothedY == 0.0f) {
                this.smoothedY = finalY
            }

            val xSmoothing = 6.0f
            val ySmoothing = 6.0f // Higher value means more smooth movement
            var xVal: Float = this.smoothedX
            var yVal: Float = this.smoothedY

            // Moves one sixth of the gap per frame, and gaps smaller than 0.01 either way are
            // ignored so jitter does not move the bubble. For example, smoothed 1.0 and reading
            // 2.2 give 1.2.
            if (finalX - this.smoothedX >= 0.01) {
                xVal =
                    this.smoothedX + (finalX - this.smoothedX) / xSmoothing
            }
            if (finalX - this.smoothedX <= -0.01) {
                xVal += (finalX - this.smoothedX) / xSmoothing
            }

            if (finalY - this.smoothedY >= 0.01) {
                yVal =
                    this.smoothedY + (finalY - this.smoothedY) / ySmoothing
            }
            if (finalY - this.smoothedY <= -0.01) {
                yVal += (finalY - this.smoothedY) / ySmoothing
            }

            this.smoothedX = xVal
            this.smoothedY = yVal

            // The axes are crossed on purpose: the Y-axis label and tilt come from smoothed X, and
            // vice versa. degreesPerUnit turns sensor units into the displayed figure.
            val tiltForYAxis: Float = degreesPerUnit * xVal
            val tiltForXAxis: Float = degreesPerUnit * yVal
            var xStartofX = viewWidth / 2.0f
            xStartofX -= xbgWidth / 2.0f
            // The circle area starts 12 px below the bottom of the horizontal bar, and the
            // vertical bar's top shares this y.
            val yBottomOfY = 12 + xbgHeight + xbgYStart
            val newXBg: Float = margin + (xStartofX + bgWidth)
            val centRotateBubleSq: Float = bubbleHeigh / 2.0f
            // Centres the round bubble in the circle. Only bubble_normal's height is used, so the
            // bubble is treated as square.
            val newBubleX: Float = (bgWidth / 2.0f + xStartofX) - centRotateBubleSq
            val newBubleY = (bgWidth / 2.0f + yBottomOfY) - centRotateBubleSq
            // After rotation, bubble_sq's width becomes its height, so this centres the rotated
            // bar bubble vertically within the vertical bar.
            val newBubleSqY: Float =
                ((xbgWidth / 2.0f) + yBottomOfY) - (bubbleSqW / 2.0f)
            // Horizontal centre of the vertical bar
            val verticalBarCenterX: Float = xbgHeight / 2.0f + newXBg
            // bubble_sq's height is the rotated copy's width, so this centres it horizontally on
            // the vertical bar.
            val newBubleSqX: Float = verticalBarCenterX - bubbleSqH / 2.0f
            val newBubleSqTopY: Float = xbgYStart + ((xbgHeight / 2.0f) - (bubbleSqH / 2.0f))
            val newLabelBoxXAxis: Float = verticalBarCenterX - (textBoxW / 2.0f)
            val newLabelY: Float = (xbgHeight / 2.0f + xbgYStart) - (textBoxW / 2.0f)
            // Used as an x coordinate below: the circle's horizontal centre minus half the rotated
            // highlight copy's width.
            val newHBubbleSqTopY: Float =
                (bgWidth / 2.0f + xStartofX) - (bubbleHRotated270.width / 2)
            val newHBubbleSqY: Float =
                (bgWidth / 2.0f + yBottomOfY) - (bubbleHRotated270.height / 2)
            val newHBubleSqX: Float =
                ((xbgWidth / 2.0f + xStartofX) - (bubbleSqW / 2.0f))

            var radians: Double
            val finalTiltX: Float
            val finalTiltY: Float
            // 46.24 is 6.8 squared. Beyond that radius, the round bubble's offset is pinned to
            // radius 7 along the tilt direction; inside it, the values are used as they are. For
            // example, (−5, 5): atan(−1) = −π/4, plus π for a negative x gives 3π/4, so the offset
            // is about (−4.95, 4.95).
            if (xVal * xVal + yVal * yVal > 46.24f) {
                // When xVal is 0 the ratio is infinite, and atan of ±infinity is ±π/2.
                radians = Math.atan((yVal / xVal).toDouble())
                if (xVal < 0.0f) {
                    radians += Math.PI
                }
                finalTiltY = Math.sin(radians).toFloat() * 7.0f
                finalTiltX = Math.cos(radians).toFloat() * 7.0f
            } else {
                radians = 0.0
                finalTiltX = xVal
                finalTiltY = yVal
            }

            val degrees = (radians * 180.0 / Math.PI).toFloat()

            canvas.drawBitmap(
                this.bg_bubble_normal,
                xStartofX,
                yBottomOfY,
                null
            )
            canvas.drawBitmap(
                this.bgBubbleHvRotated90,
                newXBg,
                yBottomOfY,
                null
            )
            canvas.drawBitmap(
                this.bg_bubble_hv,
                xStartofX,
                xbgYStart,
                null
            )
            // The label box sits under the circle; marginlabelBox puts its bottom at yBottomOfY +
            // xbgWidth.
            val labelBoxY: Float = marginlabelBox + (yBottomOfY + bgHeight)
            canvas.drawBitmap(
                this.labelBox,
                xStartofX,
                labelBoxY,
                null
            )
            // Text height follows the label box, so the figures scale with the artwork.
            this.textPaint.textSize = (this.labelBox.height / 2).toFloat()

            // Acts like compareTo against 46: −1 below, 0 equal, 1 above. The figure is printed
            // only for tilts strictly between −46 and 46.
            val xAxisLimitCompare =
                if (tiltForXAxis < 46.0f) -1 else if (tiltForXAxis == 46.0f) 0 else 1
            if (xAxisLimitCompare < 0 && tiltForXAxis > -46.0f) {
                // Rounds to the nearest 0.2 as round(tilt × 5) × 2 / 10; for example, 6.164 →
                // 30.82 → 31 → 6.2. The locale number format always shows at least one decimal
                // digit. This figure fills the right half of the label box.
                val s = resources.getString(
                    R.string.coordinate_y,
                    NumberFormat.getNumberInstance(Locale.getDefault())
                        .apply { minimumFractionDigits = 1 }
                        .format((2 * (tiltForXAxis * 5.0f).roundToLong() / 10.0f).toDouble())
                )
                textPaint.getTextBounds(s, 0, s.length, rect)
                canvas.drawText(
                    s,
                    labelBoxPadding + (this.labelBox.width / 2 + xStartofX),
                    labelBoxY + this.labelBox.height * 0.7f,
                    this.textPaint
                )
            }

            val yAxisLimitCompare =
                if (tiltForYAxis < 46.0f) -1 else if (tiltForYAxis == 46.0f) 0 else 1
            if (yAxisLimitCompare < 0 && tiltForYAxis > -46.0f) {
                // Same rounding; the figure from tiltForYAxis goes in the left half of the label
                // box.
                val s = resources.getString(
                    R.string.coordinate_x,
                    NumberFormat.getNumberInstance(Locale.getDefault())
                        .apply { minimumFractionDigits = 1 }
                        .format((2 * (tiltForYAxis * 5.0f).roundToLong() / 10.0f).toDouble())
                )
                textPaint.getTextBounds(s, 0, s.length, rect)
                canvas.drawText(
                    s,
                    xStartofX + labelBoxPadding,
                    bgHeight + (marginlabelBox + yBottomOfY) + this.labelBox.height * 0.7f,
                    this.textPaint
                )
            }

            // The same 0.2 rounding as the printed figures, compared below with exact float
            // equality.
            val currentX = 2.0f * (tiltForYAxis * 5.0f).roundToLong() / 10.0f
            val currentY = 2 * (tiltForXAxis * 5.0f).roundToLong() / 10.0f

            // After both blocks, the flag stays true only while one rounded axis is exactly 0 and
            // the other is beyond ±45. A reading of exactly 0, 0 sets the flag and clears it again
            // within the same frame.
            if (!this@SpiritActivity.isCalibration) {
                if (currentX == 0.0f && currentY == 0.0f) {
                    this@SpiritActivity.isCalibration = true
                } else if (currentX == 0.0f && (currentY > 45.0f || currentY < -45.0f)) {
                    this@SpiritActivity.isCalibration = true
                } else if (currentY == 0.0f && (currentX > 45.0f || currentX < -45.0f)) {
                    this@SpiritActivity.isCalibration = true
                }
            }

            if (this@SpiritActivity.isCalibration) {
                if ((currentX == 0.0f && currentY == 0.0f)
                    || (currentY < 45.0f && currentY > -45.0f && currentX < 45.0f && currentX > -45.0f)
                    || (currentX != 0.0f && (currentY > 45.0f || currentY < -45.0f))
                    || (currentY != 0.0f && (currentX > 45.0f || currentX < -45.0f))
                ) {
                    this@SpiritActivity.isCalibration = false
                }
            }

            // When the sum of absolute tilts is under 58, the normal bubbles are shown; at 58 or
            // more, the highlighted bubble and edge markers are drawn instead. For example, 30 and
            // −30 sum to 60, so the highlighted branch runs.
            if ((Math.abs(tiltForYAxis) + Math.abs(tiltForXAxis)) < 58.0f) {
                // Screen y grows downward, so y offsets are subtracted to move the bubble up for
                // positive readings.
                canvas.drawBitmap(
                    this.bubble_normal,
                    newBubleX + this@SpiritActivity.circleBorderX * finalTiltX,
                    newBubleY - finalTiltY * this@SpiritActivity.circleBorderY,
                    null
                )
                // The bar bubbles follow yVal and xVal directly, without the radius-7 pin applied
                // to the round bubble.
                canvas.drawBitmap(
                    this.bubbleSqRotated90,
                    newBubleSqX,
                    (newBubleSqY - yVal * this@SpiritActivity.barBorderY),
                    null
                )
                canvas.drawBitmap(
                    this.bubble_sq,
                    (newHBubleSqX + xVal * this@SpiritActivity.barBorderX),
                    newBubleSqTopY,
                    null
                )
            } else {
                this.highMatrix.reset()
                highMatrix.setRotate((360.0f - degrees) + 90.0f)
                // The circle offset follows the same rule as the round bubble's.
                canvas.drawBitmap(
                    this.bubble_h,
                    (newHBubbleSqTopY + this@SpiritActivity.circleBorderX * finalTiltX),
                    newHBubbleSqY - finalTiltY * this@SpiritActivity.circleBorderY,
                    null
                )
                // Flags are cleared first, so each frame in this branch sets exactly one vertical
                // and one horizontal marker.
                for (i in 0..3) {
                    horizontalBarMarkers[i] = false
                    verticalBarMarkers[i] = false
                }
                val horizontalMarkerIndex: Int
                // xAxisLimitCompare ≤ 0 means tiltForXAxis ≤ 46. The first two cases cover the
                // in-range band and split by the sign of tiltForYAxis, with an exact 0 taking the
                // first. The chosen case also fixes the slot the first horizontal case uses. For
                // example, tiltX 50 and tiltY 20 are out of range, giving vertical slot 1 and
                // index 1.
                if (xAxisLimitCompare <= 0 && tiltForXAxis >= -46.0f && tiltForYAxis >= 0.0f) {
                    this@SpiritActivity.verticalBarMarkers[0] = true
                    horizontalMarkerIndex = 1
                } else if (xAxisLimitCompare <= 0 && tiltForXAxis >= -46.0f && tiltForYAxis <= 0.0f) {
                    this@SpiritActivity.verticalBarMarkers[2] = true
                    horizontalMarkerIndex = 0
                } else {
                    this@SpiritActivity.verticalBarMarkers[if (tiltForXAxis > 0.0f) 1 else 3] = true
                    horizontalMarkerIndex = 1
                }
                // Mirrors the vertical choice with the axes swapped. For example, with tiltX −10
                // and tiltY −55, vertical slot 2 was chosen above, and here tiltY is below −46, so
                // horizontal slot 2 is set.
                if (yAxisLimitCompare <= 0 && tiltForYAxis >= -46.0f && tiltForXAxis >= 0.0f) {
                    this@SpiritActivity.horizontalBarMarkers[horizontalMarkerIndex] = true
                } else if (yAxisLimitCompare <= 0 && tiltForYAxis >= -46.0f && tiltForXAxis <= 0.0f) {
                    this@SpiritActivity.horizontalBarMarkers[3] = true
                } else {
                    this@SpiritActivity.horizontalBarMarkers[if (tiltForYAxis > 0.0f) 0 else 2] = true
                }
                // Vertical slots 0 and 2 sit at the right and left edges of the vertical bar and
                // follow its bubble; slots 1 and 3 sit at its top and bottom.
                if (this@SpiritActivity.verticalBarMarkers[0]) {
                    canvas.drawBitmap(
                        this.textboxRotated90,
                        ((newXBg + xbgHeight) - textBoxH),
                        (newBubleSqY - yVal * this@SpiritActivity.barBorderY),
                        null
                    )
                }
                if (this@SpiritActivity.verticalBarMarkers[1]) {
                    canvas.drawBitmap(
                        this.textbox,
                        newLabelBoxXAxis,
                        yBottomOfY,
                        null
                    )
                }
                if (this@SpiritActivity.verticalBarMarkers[2]) {
                    canvas.drawBitmap(
                        this.textboxRotated270,
                        newXBg,
                        (newBubleSqY - yVal * this@SpiritActivity.barBorderY),
                        null
                    )
                }
                if (this@SpiritActivity.verticalBarMarkers[3]) {
                    canvas.drawBitmap(
                        this.textboxRotated180,
                        newLabelBoxXAxis,
                        ((yBottomOfY + xbgWidth) - textBoxH),
                        null
                    )
                }
                // Horizontal slots 0 and 2 sit at the right and left ends of the horizontal bar,
                // centred on its thickness. Slots 1 and 3 run along its top and bottom edges and
                // follow the bubble's x.
                if (this@SpiritActivity.horizontalBarMarkers[0]) {
                    canvas.drawBitmap(
                        this.textboxRotated90,
                        ((xStartofX + xbgWidth) - textBoxH),
                        newLabelY,
                        null
                    )
                }
                if (this@SpiritActivity.horizontalBarMarkers[1]) {
                    canvas.drawBitmap(
                        this.textbox,
                        (newHBubleSqX + this@SpiritActivity.barBorderX * xVal),
                        xbgYStart,
                        null
                    )
                }
                if (this@SpiritActivity.horizontalBarMarkers[2]) {
                    canvas.drawBitmap(
                        this.textboxRotated270,
                        xStartofX,
                        newLabelY,
                        null
                    )
                }
                if (this@SpiritActivity.horizontalBarMarkers[3]) {
                    canvas.drawBitmap(
                        this.textboxRotated180,
                        (newHBubleSqX + xVal * this@SpiritActivity.barBorderX),
                        ((xbgYStart + xbgHeight) - textBoxH),
                        null
                    )
                }
            }
            // Overlays are drawn last, so they sit on top of the bubbles. The 1 px shifts nudge
            // the bar overlays against their backgrounds.
            canvas.drawBitmap(
                this.gcenter,
                xStartofX,
                yBottomOfY,
                null
            )
            canvas.drawBitmap(
                this.ghorizontalRotated90,
                (newXBg + 1.0f),
                yBottomOfY,
                null
            )
            canvas.drawBitmap(
                this.ghorizontal,
                xStartofX,
                (xbgYStart - 1.0f),
                null
            )
            // Requests another frame at once, so drawing runs continuously and the easing keeps
            // converging even when no new sensor event arrives.
            this.invalidate()
        }

        /**
         * Only accelerometer events are used. The readings are remapped to screen axes by display
         * rotation, so tilt directions match what the user sees. Without a display, both values
         * fall back to zero.
         */
        override fun onSensorChanged(sensorEvent: SensorEvent) {
            if (sensorEvent.sensor.type == Sensor.TYPE_ACCELEROMETER) {
                if (currentDisplay != null) {
                    @Suppress("DEPRECATION")
                    when (currentDisplay!!.orientation) {
                        Surface.ROTATION_0 -> {
                            sensorAtX = sensorEvent.values[0]
                            sensorAtY = sensorEvent.values[1]
                        }

                        Surface.ROTATION_90 -> {
                            sensorAtX = -sensorEvent.values[1]
                            sensorAtY = sensorEvent.values[0]
                        }

                        Surface.ROTATION_180 -> {
                            sensorAtX = -sensorEvent.values[0]
                            sensorAtY = -sensorEvent.values[1]
                        }

                        else -> {
                            // Covers ROTATION_270 and any other value.
                            sensorAtX = sensorEvent.values[1]
                            sensorAtY = -sensorEvent.values[0]
                        }
                    }
                } else {
                    sensorAtY = 0.0f
                    sensorAtX = 0.0f
                }
            }
        }

        /**
         * Accuracy changes are ignored.
         */
        override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}
    }
}
