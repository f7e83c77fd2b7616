package com.lorsatec.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.graphics.drawable.PaintDrawable
import android.os.Handler
import android.os.Message
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import com.lorsatec.ipcamapi.R

/**
 * Renders a view as in charging device, or as uncharged battery percent.
 */
class BatteryView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    private val chargeDelay = 10

    private var animating = true

    private var bodyBounds = Rect()
    private var bodyWidthPercent = 50
    private var bodyHeightPercent = 15

    private var chargingIcon: Bitmap? = null
    private var charging = false
    private val chargeHandler: Handler
    private var cornerRadius = 0f
    private var contentTop = 0f
    private var fillPaint = Paint()
    private var outerRect = RectF()
    private var iconRect = RectF()
    private var levelRect = RectF()

    private var lowBatteryLevel = 15
    private var strokePercent = 5

    private var strokeWidth = 0f

    private var percent = -1

    private var animPercent = 0

    private var resumeCharge = false

    init {

        // Load attributes
        readAttributes(attrs)
        chargingIcon = drawableToBitmap(R.drawable.ic_charging)

        chargeHandler = object : Handler() {
            override fun handleMessage(msg: Message) {
                super.handleMessage(msg)
                // Each tick redraws and reposts itself every chargeDelay ms; the loop stops on the
                // first tick after charging becomes false.
                if (msg.what == 1911 && charging) {
                    invalidate()

                    sendEmptyMessageDelayed(1911, chargeDelay.toLong())
                }
            }
        }
    }

    private fun drawFrame(canvas: Canvas) {
        var color: Int
        val paint = Paint()

        color = if (charging || percent > lowBatteryLevel)
            ContextCompat.getColor(context, R.color.batteryBackground)
        else {
            if (percent < 0)
            // Unknown battery level
                Color.WHITE
            else
            // Battery level below LowBatteryLevel
                ContextCompat.getColor(context, R.color.batteryLowBackground)
        }

        paint.color = color
        // With zero or unknown level only the outline is drawn, leaving the interior clear; the
        // charging animation always fills it.
        paint.style = if (percent <= 0 && !(charging && animating)) Paint.Style.STROKE else Paint.Style.FILL_AND_STROKE
        paint.strokeWidth = strokeWidth
        canvas.drawRoundRect(outerRect, cornerRadius, cornerRadius, paint)
    }

    private fun drawChargingIcon(canvas: Canvas) {
        if (chargingIcon == null)
            return

        canvas.drawBitmap(chargingIcon!!, null, iconRect, null)
    }

    private fun drawChargingAnimation(canvas: Canvas) {
        // The animation keeps its own level cycling 1..100, so the stored level is left as set.
        animPercent = if (++animPercent > 100) 1 else animPercent

        drawLevel(canvas, animPercent)
    }

    private fun drawLevel(canvas: Canvas, level: Int) {
        fillPaint.color = levelColor(level)

        // The fill grows upward from the bottom: with contentTop 32, bottom 175 and level 25, top
        // = 32 + 143 * 75 / 100 = 139.25. A level of 0 leaves an empty rect.
        levelRect.top = contentTop + (levelRect.bottom - contentTop) * (100 - level) / 100
        canvas.drawRect(levelRect, fillPaint)
    }

    private fun drawBackground(canvas: Canvas) {
        // Draw the background color first
        val color: Int
        val paint: PaintDrawable

        color = if (charging || percent > lowBatteryLevel)
            ContextCompat.getColor(context, R.color.batteryBackground)
        else {
            if (percent < 0)
            // Unknown battery level
                Color.WHITE
            else
            // Battery level below LowBatteryLevel
                ContextCompat.getColor(context, R.color.batteryLowBackground)
        }

        paint = PaintDrawable(color)
        paint.bounds = bodyBounds

        // Radii go in pairs: top-left, top-right, bottom-right, bottom-left. Only the top corners
        // are rounded, so the body meets the frame flat.
        paint.setCornerRadii(
            floatArrayOf(
                cornerRadius, cornerRadius,
                cornerRadius, cornerRadius,
                0f, 0f,
                0f, 0f
            )
        )

        paint.draw(canvas)
    }

    private fun drawableToBitmap(
        drawableId: Int,
        desireWidth: Int? = null,
        desireHeight: Int? = null
    ): Bitmap? {
        val drawable = AppCompatResources.getDrawable(context, drawableId)
        drawable ?: return null

        // Drawables without an intrinsic size report -1, which createBitmap rejects; pass explicit
        // sizes for those.
        val bmp = Bitmap.createBitmap(
            desireWidth ?: drawable.intrinsicWidth,
            desireHeight ?: drawable.intrinsicHeight,
            Bitmap.Config.ARGB_8888
        )

        val canvas = Canvas(bmp)
        drawable.setBounds(0, 0, canvas.width, canvas.height)
        drawable.draw(canvas)

        return bmp
    }

    private fun levelColor(percent: Int): Int {
        // Below or at the low level, a zero or unknown level is transparent, so no fill shows.
        return if (!charging && percent <= lowBatteryLevel) {
            if (percent > 0)
                ContextCompat.getColor(context, R.color.batteryLowForeground)
            else
                Color.TRANSPARENT
        } else
            ContextCompat.getColor(context, R.color.batteryForeground)

    }

    private fun readAttributes(attrs: AttributeSet?) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.BatteryView)
        try {
            percent = array.getInt(R.styleable.BatteryView_bv_percent, -1)
            charging = array.getBoolean(R.styleable.BatteryView_bv_charging, false)
        } finally {
            // Recycled in finally so the array is released even if a read throws.
            array.recycle()
        }
    }

    /**
     * Sets the view as 'generating charge' state and starts
     * charging animation.
     *
     * The state must be cleared with [BatteryView.unCharge]
     */
    fun charge() {
        charging = true
        if (animating)
            // Without animation a single redraw is enough to show the icon.
            chargeHandler.sendEmptyMessageDelayed(1911, 100)
        else
            invalidate()
    }

    /**
     * If enabled, the view animates to get charged. Otherwise, the view load charging icon.
     *
     * @param enable `true` to enable the animation functionality; `false` to load `charge` icon.
     */
    fun chargeAnimation(enable: Boolean) {
        animating = enable
    }

    /**
     * Returns the actual battery level in percent, or -1 if it is unknown.
     */
    fun getPercent(): Int = percent

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (resumeCharge && charging)
            chargeHandler.sendEmptyMessageDelayed(1911, chargeDelay.toLong())
        resumeCharge = false
    }

    override fun onDetachedFromWindow() {
        resumeCharge = chargeHandler.hasMessages(1911)
        chargeHandler.removeMessages(1911)
        super.onDetachedFromWindow()
    }

    /**
     * Order matters: the level or icon is painted over the frame.
     */
    override fun onDraw(canvas: Canvas) {
        drawBackground(canvas)
        drawFrame(canvas)
        if (charging) {
            if (animating)
                drawChargingAnimation(canvas)
            else
                drawChargingIcon(canvas)
        } else
            drawLevel(canvas, percent)
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val w = getDefaultSize(suggestedMinimumWidth, widthMeasureSpec)
        // Height is always 1.8 times the width, ignoring the height spec; a width of 100 gives
        // 180.
        val h = (1.8f * w).toInt()

        setMeasuredDimension(w, h)

        // Prepare drawing Data
        strokeWidth = w * strokePercent.toFloat() / 100
        cornerRadius = (strokeWidth / 2)

        // Integer maths: with width 100, the inset is (100 - 50) / 2 * 100 / 100 = 25, so the body
        // spans 25..75, and its height is 180 * 15 / 100 = 27.
        val bodyInset = (100 - bodyWidthPercent) / 2 * w / 100
        val bodyBottom = h * bodyHeightPercent / 100

        bodyBounds = Rect(
            bodyInset, 0,
            w - bodyInset, bodyBottom
        )

        // Inset by half the stroke so the whole stroke stays inside the view.
        outerRect = RectF(
            strokeWidth / 2, bodyBottom.toFloat() + strokeWidth / 2,
            w.toFloat() - strokeWidth / 2, h.toFloat() - strokeWidth / 2
        )

        // The level area starts one full stroke below the body, inside the frame's stroke.
        contentTop = bodyBottom + strokeWidth
        levelRect = RectF(
            strokeWidth, contentTop,
            w - strokeWidth, h.toFloat() - strokeWidth
        )

        // Centers a square icon vertically inside the content area
        val topPadding = (h - strokeWidth - contentTop - (w - strokeWidth - strokeWidth)) / 2

        // With width 100, height 180 and stroke 5, topPadding = (180 - 5 - 32 - 90) / 2 = 26.5,
        // giving a 90 x 90 square at 58.5..148.5.
        iconRect = RectF(
            strokeWidth, bodyBottom + strokeWidth + topPadding,
            w - strokeWidth, h - strokeWidth - topPadding
        )
    }

    fun setLowBatteryLevel(level: Int) {
        lowBatteryLevel = level
    }

    /**
     * Sets the battery level as percent; values outside 0..100 are ignored.
     *
     * @param percent the charge level from 0 to 100.
     */
    fun setPercent(percent: Int) {
        // Out-of-range values are dropped, so -1 can come only from the attribute default.
        if (percent > 100 || percent < 0) return

        this.percent = percent
        invalidate()
    }

    /**
     * Clears the view from 'generating charge' state; the state was set before with
     * [charge]
     */
    fun unCharge() {
        charging = false
        chargeHandler.removeMessages(1911)

        invalidate()
    }
}
