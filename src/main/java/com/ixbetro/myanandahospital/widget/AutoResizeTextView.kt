package com.ixbetro.myanandahospital.widget

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.AttributeSet
import android.util.TypedValue

/**
 * A TextView that shrinks its text, from the size set in the layout down to 8sp, until the text
 * fits the width it is given, its line limit (maxLines) and, when the height is bounded, that
 * height.
 */
class AutoResizeTextView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val maxTextSize = textSize
    private val minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 8f, resources.displayMetrics)

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            val height = if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED)
                Int.MAX_VALUE
            else
                MeasureSpec.getSize(heightMeasureSpec)
            fitText(MeasureSpec.getSize(widthMeasureSpec), height)
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }

    private fun fitText(width: Int, height: Int) {
        val availableWidth = width - compoundPaddingLeft - compoundPaddingRight
        val availableHeight = height - compoundPaddingTop - compoundPaddingBottom
        if (availableWidth <= 0 || text.isEmpty()) return

        val testPaint = TextPaint(paint)
        var size = maxTextSize
        while (size > minTextSize) {
            testPaint.textSize = size
            @Suppress("DEPRECATION")
            val layout = StaticLayout(text, testPaint, availableWidth, Layout.Alignment.ALIGN_NORMAL,
                    lineSpacingMultiplier, lineSpacingExtra, includeFontPadding)
            if (layout.height <= availableHeight && (maxLines < 0 || layout.lineCount <= maxLines)) break
            size -= 1f
        }
        // Setting the same size again does not ask for a new layout, so this settles.
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, Math.max(size, minTextSize))
    }
}
