/*
 * Draws a bar chart from a map of labels to integer values, with value labels above the bars, Y
 * axis ticks, grid lines and X axis labels. setData derives a snapshot (maximum, values, Y label
 * texts) and, when animated, an AnimationState holding each bar's starting height. onDraw then
 * reads both to lay out the label areas and draw bars, labels and axes. Each animated frame
 * schedules the next one until the 500 ms animation ends and the state is cleared. Font metrics
 * are refreshed in onLayout, so a layout must happen before the first draw for the text offsets to
 * be right.
 */
package com.telmerio.vls.app.statistics

import android.animation.TimeInterpolator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import com.telmerio.vls.bruxelles.R

/**
 * Draws a histogram with Y axis labels and X axis labels.
 */
class StatisticsGraphView(
  context: Context,
  attrs: AttributeSet?,
  defStyleAttr: Int
) : View(context, attrs, defStyleAttr) {

  constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)

  /**
   * Y and X axis labels share this paint; its text width of the maximum value sizes the Y label
   * column.
   */
  private val labelPaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val valuePaint = Paint(Paint.ANTI_ALIAS_FLAG)
  private val barPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeCap = Paint.Cap.ROUND }
  private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
    strokeCap = Paint.Cap.ROUND
    strokeJoin = Paint.Join.ROUND
  }
  private val gridPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { strokeCap = Paint.Cap.ROUND }
  /**
   * Filled in onLayout and read in onDraw for the label area height and text baselines; all fields
   * stay zero until the first layout.
   */
  private val labelMetrics = Paint.FontMetrics()
  private val valueMetrics = Paint.FontMetrics()
  private val interpolator = AccelerateDecelerateInterpolator()

  private val tickLength: Float
  private val labelMargin: Float
  private val valueMargin: Float

  /**
   * Starts as an empty snapshot (no values, maximum 0), so drawing before setData shows only axes.
   */
  private var graphData = GraphData()
  /**
   * Non-null only while a transition is pending or running; drawAxes clears it once the elapsed
   * time reaches the duration.
   */
  private var animation: AnimationState? = null
  private var xLabels: List<String> = emptyList()
  private var yLabels: List<String> = emptyList()

  init {
    val density = context.resources.displayMetrics.density

    // Every size default is multiplied by the display density, so defaults are in dp; the typed
    // array must be recycled once all attributes are read.
    val array = context.obtainStyledAttributes(
      attrs,
      R.styleable.StatisticsGraphView,
      defStyleAttr,
      0
    )

    linePaint.color = array.getColor(0, Color.BLACK)
    linePaint.strokeWidth = array.getDimension(2, 3f * density)
    tickLength = array.getDimension(1, 4f * density)

    barPaint.color = array.getColor(3, Color.CYAN)
    barPaint.strokeWidth = array.getDimension(4, 40f * density)

    gridPaint.color = array.getColor(5, Color.GRAY)
    gridPaint.strokeWidth = array.getDimension(6, 1f * density)

    labelPaint.color = array.getColor(8, Color.GRAY)
    labelPaint.textSize = array.getDimension(9, 16f * density)
    labelMargin = array.getDimension(7, 4f * density)

    valuePaint.color = array.getColor(11, Color.BLACK)
    valuePaint.textSize = array.getDimension(12, 20f * density)
    valueMargin = array.getDimension(10, 4f * density)

    array.recycle()

    // The layout editor preview gets sample data set without animation.
    if (isInEditMode) {
      val values = mapOf(
        "" to 25,
        "" to 3,
        "" to -1,
        "" to 100,
        "" to 1,
        "" to 0,
        "" to 75
      )
      setData(values, false)
    }
  }

  /**
   * Set the histogram data. It will trigger a new layout.
   *
   * @param data A map contains values for each bar. The key is the X axis label.
   * @param animate A flag to display a transition between the current data of the view and [data].
   * Note: currently only Y values are animated.
   */
  fun setData(data: Map<String, Int>, animate: Boolean = true) {
    val values = data.values.toList()

    // Negative values never raise the scale and an empty map gives 0, e.g. [-3, -1] gives a
    // maximum of 0.
    val maxValue = values.maxOrNull()?.coerceAtLeast(0) ?: 0


    // An empty new data set skips the transition and is shown at once.
    if (animate && values.isNotEmpty()) {
      val lastData = graphData
      val oldValues = lastData.values
      val oldMaxValue = lastData.maxValue

      val now = time
      // Start heights are taken from the previous snapshot, continuing any running transition, and
      // rescaled to the new maximum.
      val animateValues = interpolateValues(animation, oldValues, oldMaxValue, now, maxValue)

      // The old Y label width is kept so the label column can widen or narrow smoothly; the
      // duration is in milliseconds.
      animation = AnimationState(
        labelPaint.measureText(lastData.maxValue.toString()),
        animateValues,
        now,
        500
      )
    } else {
      animation = null
    }

    graphData = GraphData(labelPaint.measureText(maxValue.toString()), maxValue, values)
    xLabels = data.keys.toList()
    // Labels are evenly spaced fractions of the maximum using integer division, e.g. a maximum of
    // 25 gives 4 labels "6", "12", "18", "25"; a maximum of 0 gives no labels.
    yLabels = when (getYLabelSpread(maxValue)) {
      1 -> listOf(maxValue.toString())
      2 -> listOf((maxValue / 2).toString(), maxValue.toString())
      3 -> listOf((maxValue / 3).toString(), (2 * maxValue / 3).toString(), maxValue.toString())
      4 -> listOf((maxValue / 4).toString(), (maxValue / 2).toString(), (3 * maxValue / 4).toString(), maxValue.toString())
      5 -> listOf((maxValue / 5).toString(), (2 * maxValue / 5).toString(), (3 * maxValue / 5).toString(), (4 * maxValue / 5).toString(), maxValue.toString())
      else -> listOf()
    }

    // Requests a layout so onLayout refreshes font metrics before the next draw.
    requestLayout()
  }

  /**
   * @see View.onDraw
   */
  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)

    val yLabels = yLabels
    val yLabelCount = yLabels.size
    val xLabelCount = xLabels.size
    val data = graphData
    val dataAnimation = animation
    val now = time

    val lineWidth = linePaint.strokeWidth
    val lineWidthHalf = lineWidth / 2f
    val tickLength = tickLength.coerceAtLeast(0f)

    // During a transition the Y label column width blends from the old to the new width by the
    // same progress as the bars.
    val maxWidthYLabels = dataAnimation?.let {
      val progress = it.getProgress(now, interpolator)
      val oldMaxWidthYLabels = it.maxWidthYLabels

      if (progress < 1f) {
        when {
          progress < 0f -> oldMaxWidthYLabels
          else -> data.maxWidthYLabels * progress + oldMaxWidthYLabels * (1 - progress)
        }
      } else {
        data.maxWidthYLabels
      }
    } ?: data.maxWidthYLabels
    // The Y label column holds the margin, the widest label and either the whole axis line plus
    // the tick or half the axis line; without labels only half the axis line is reserved.
    val yLabelAreaWidth: Float = run {
      if (yLabelCount > 0) {
        labelMargin + maxWidthYLabels + if (tickLength > 0) lineWidth + tickLength else lineWidthHalf
      } else {
        lineWidthHalf
      }
    }
    // The X label row is one line of label text high plus margin and half the axis line.
    val xLabelAreaHeight: Float = run {
      if (xLabelCount > 0) {
        labelMargin + (labelMetrics.descent - labelMetrics.ascent) + lineWidthHalf
      } else {
        lineWidthHalf
      }
    }
    val graphStartX = paddingLeft + yLabelAreaWidth
    val graphStartY = paddingTop + lineWidthHalf
    val graphEndX = width - lineWidthHalf - paddingRight
    val graphEndY = height - xLabelAreaHeight - paddingBottom

    // Space for one line of value text is kept above the highest bar, so the bar for the maximum
    // value ends here and its label still fits.
    val maxValueHeight = graphStartY + (valueMetrics.descent - valueMetrics.ascent + valueMargin)
    val availableGraphHeight = graphEndY - maxValueHeight

    if (yLabelCount > 0) {
      // Label i sits at graphEndY - increment * (i + 1), so the last label, the maximum, lines up
      // with the top of a full-height bar.
      val increment = availableGraphHeight / yLabelCount
      yLabels.forEachIndexed { index, s ->
        val y = (graphEndY - increment * (index + 1))
        // Text is right-aligned within the label column and shifted down so it sits roughly
        // centred on the tick.
        canvas.drawText(
          s,
          graphStartX - yLabelAreaWidth + maxWidthYLabels - labelPaint.measureText(s),
          y + -labelMetrics.ascent / 2 - labelMetrics.descent,
          labelPaint
        )
        canvas.drawLine(graphStartX - lineWidthHalf - tickLength, y, graphStartX - lineWidthHalf, y, linePaint)
        canvas.drawLine(graphStartX + lineWidthHalf, y, graphEndX, y, gridPaint)
      }
    }

    // Axes are drawn after bars and labels so they cover the bar bases; drawAxes also drives the
    // animation loop.
    drawBars(canvas, graphStartX, graphEndX, graphEndY, maxValueHeight, lineWidthHalf, now)
    drawXLabels(canvas, graphStartX, graphEndX, graphEndY, xLabelCount, xLabelAreaHeight)
    drawAxes(canvas, dataAnimation, graphStartX, graphEndX, graphStartY, graphEndY, now)
  }

  /**
   * @see View.onLayout
   */
  override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
    super.onLayout(changed, left, top, right, bottom)

    // Metrics are read here because text sizes are fixed in init and onDraw expects them ready.
    labelPaint.getFontMetrics(labelMetrics)
    valuePaint.getFontMetrics(valueMetrics)
  }

  private fun drawBars(canvas: Canvas, graphStartX: Float, graphEndX: Float, graphEndY: Float, maxValueHeight: Float, lineWidthHalf: Float, now: Long) {
    val data = graphData.values
    val dataCount = data.size
    if (dataCount > 0) {
      // Each value gets an equal-width slot and its bar is centred in that slot.
      val barWidth = (graphEndX - graphStartX) / dataCount
      val maxValue = graphData.maxValue
      val barStrokeWidth = barPaint.strokeWidth
      val barStrokeWidthHalf = barStrokeWidth / 2
      val valueDescent = valueMetrics.descent

      val progress: Float
      val oldValues: Iterator<Float>?

      animation.also {
        if (it != null) {
          progress = it.getProgress(now, interpolator)
          oldValues = it.values.iterator()
        } else {
          progress = 0f
          oldValues = null
        }
      }

      // Start heights are read in step with the values; when there are fewer of them, the extra
      // bars start from 0.
      data.forEachIndexed { index, value ->
        val valueAnimated = oldValues?.let {
          val oldValue = value.toFloat()
          return@let when {
            progress < 1f -> {
              val value2 = if (it.hasNext()) it.next() else 0f
              // Blends from the start height to the target by progress, e.g. start 10, target 20
              // at progress 0.25 gives 12.5.
              if (progress < 0f) value2 else oldValue * progress + value2 * (1 - progress)
            }
            else -> oldValue
          }
        } ?: value.toFloat()

        val position = graphStartX + barWidth * index + barWidth / 2
        val startY: Float = when {
          // Zero or negative heights draw no bar and put the value label on the X axis.
          valueAnimated <= 0 -> graphEndY
          else -> {
            // Heights are mapped with the new maximum even mid-transition, because start heights
            // were already rescaled to it.
            valueAnimated.valueToY(
              maxValue = maxValue,
              yB = graphEndY,
              graphTop = maxValueHeight
            ).let {
              // Both ends are pulled in by half the stroke so the round caps stay between the X
              // axis and the computed top.
              val start = graphEndY - lineWidthHalf - barStrokeWidthHalf
              val end = it - lineWidthHalf + barStrokeWidthHalf
              when {
                start - end > 0 -> {
                  canvas.drawLine(position, start, position, end, barPaint)
                  it
                }
                else -> {
                  // Bar too short for a line: draw a single point
                  canvas.drawPoint(position, start, barPaint)
                  // For a point, the label is placed one stroke width above the axis so it clears
                  // the dot.
                  graphEndY - barStrokeWidth
                }
              }
            }
          }
        }

        // The label always shows the target value, centred on the bar, with its descent and margin
        // above the bar top.
        canvas.drawText(
          value.toString(),
          position - valuePaint.measureText(value.toString()) / 2,
          startY + -lineWidthHalf - valueDescent - valueMargin,
          valuePaint
        )
      }
    }
  }

  private fun drawAxes(
    canvas: Canvas,
    animation: AnimationState?,
    graphStartX: Float,
    graphEndX: Float,
    graphStartY: Float,
    graphEndY: Float,
    now: Long
  ) {
    // Draw the axes
    canvas.drawLines(
      floatArrayOf(
        // Y axis
        graphStartX, graphStartY, graphStartX, graphEndY,
        // X axis
        graphStartX, graphEndY, graphEndX, graphEndY
      ), linePaint
    )

    // Once time has passed the duration the state is dropped, but one more frame is still
    // requested so the final frame draws without it.
    if (animation != null) {
      if (!animation.isRunning(now)) {
        this.animation = null
      }
      postInvalidateOnAnimation()
    }
  }

  private fun drawXLabels(canvas: Canvas, graphStartX: Float, graphEndX: Float, graphEndY: Float, xLabelCount: Int, xLabelAreaHeight: Float) {
    if (xLabelCount > 0) {
      // X labels come from the same map as the bar values, so each label is centred under its
      // bar's slot.
      val increment = (graphEndX - graphStartX) / xLabelCount
      xLabels.onEachIndexed { index, s ->
        canvas.drawText(
          s,
          graphStartX + increment * index + increment / 2 - labelPaint.measureText(s) / 2,
          graphEndY + xLabelAreaHeight - labelMetrics.descent,
          labelPaint
        )
      }
    }
  }

  /**
   * Interpolate values between old state values and new state values. Value are interpolated only if
   * old state values are set.
   *
   * @param previousOldState Old animation state of the view. Interpolation will use those values.
   * @param previousValues Values of the current state of the view. Values to be interpolated.
   * @param previousMaxValue Maximum value of old state of the view. Used to convert value to new state.
   * @param time Time reference used for animation timing.
   * @param newMaxValue Maximum value of new state of the view. Used to convert value to new state.
   */
  private fun interpolateValues(previousOldState: AnimationState?, previousValues: List<Int>, previousMaxValue: Int, time: Long, newMaxValue: Int)
    = if (previousOldState != null) {
    // With a transition already in progress, each bar's current in-between height is computed
    // first, so a new transition continues from where the bar is now.
    ArrayList<Float>(previousValues.size).also {
      if (previousMaxValue != 0) {
        val oldValuesIterator = previousOldState.values.iterator()
        val progress = previousOldState.getProgress(time, interpolator)
        previousValues.forEach { value ->
          val oldValue = value.toFloat()

          val animatedValue = when {
            progress < 1f -> {
              val interpolatedOldValue = if (oldValuesIterator.hasNext()) oldValuesIterator.next() else 0f
              when {
                progress < 0f -> interpolatedOldValue
                else -> oldValue * progress + interpolatedOldValue * (1 - progress)
              }
            }
            else -> oldValue
          }

          // Rescaling keeps the bar's drawn height under the new maximum, e.g. 25 of 50 becomes 50
          // of 100, both half height.
          it.add(animatedValue * newMaxValue / previousMaxValue)
        }
      } else {
        // A previous maximum of 0 skips rescaling to avoid dividing by zero.
        val oldValuesIterator = previousOldState.values.iterator()
        val progress = previousOldState.getProgress(time, interpolator)
        previousValues.forEach { value ->
          val oldValue = value.toFloat()

          val animatedValue = when {
            progress < 1f -> {
              val interpolatedOldValue = if (oldValuesIterator.hasNext()) oldValuesIterator.next() else 0f
              when {
                progress < 0f -> interpolatedOldValue
                else -> oldValue * progress + interpolatedOldValue * (1 - progress)
              }
            }
            else -> oldValue
          }

          it.add(animatedValue)
        }
      }
    }
  } else {
    // Without a running transition, the previous values themselves are the start heights.
    ArrayList<Float>(previousValues.size).also {
      if (previousMaxValue != 0) {
        previousValues.forEach { item ->
          it.add(item.toFloat() * newMaxValue / previousMaxValue)
        }
      } else {
        previousValues.forEach { item ->
          it.add(item.toFloat())
        }
      }
    }
  }

  /**
   * Return the optimal number of Y axis labels.
   *
   * @param maxValue Maximum value displayed
   */
  private fun getYLabelSpread(maxValue: Int) = when {
    // Below 5 there is one label per unit, e.g. 3 gives "1", "2", "3"; from 5 to 20 the count is
    // the first of 5, 4, 3, 2 that divides the maximum, e.g. 12 gives 4 and 7 gives 1; above 20 it
    // is always 4.
    maxValue < 5 -> maxValue
    maxValue <= 20 -> when {
      maxValue % 5 == 0 -> 5
      maxValue % 4 == 0 -> 4
      maxValue % 3 == 0 -> 3
      maxValue % 2 == 0 -> 2
      else -> 1
    }
    else -> 4
  }

  /**
   * Maps a value linearly from yB, at value 0, up to graphTop, at maxValue; non-positive values or
   * maximum map to yB.
   */
  private fun Float.valueToY(maxValue: Int, yB: Float, graphTop: Float): Float {
    return if (maxValue > 0 && this > 0) {
      val availableGraphHeight = yB - graphTop
      yB - (this * availableGraphHeight / maxValue.toFloat())
    } else {
      yB
    }
  }

  /**
   * A monotonic nanosecond clock; AnimationState converts differences to milliseconds.
   */
  private val time: Long
    get() = System.nanoTime()

  companion object

  /**
   * Snapshot data of the view. Used to display animation between old state and new state when a new set of data is set.
   */
  private class GraphData(
    val maxWidthYLabels: Float,
    val maxValue: Int,
    val values: List<Int>
  ) {

    /**
     * Initial empty state used before any data is set.
     */
    constructor() : this(0f, 0, emptyList())

  }

  private class AnimationState(
    val maxWidthYLabels: Float,
    val values: List<Float>,
    private val startAnimationTime: Long,
    private val animationDuration: Long
  ) {

    /**
     * Elapsed time is in milliseconds; before the start it gives 0, past the duration 1, otherwise
     * the interpolator's curve value.
     */
    fun getProgress(time: Long, interpolator: TimeInterpolator): Float {
      val animationTime = (time - startAnimationTime) / 1000000

      return when {
        animationTime < 0 -> 0f
        animationTime > animationDuration -> 1f
        else -> interpolator.getInterpolation(animationTime.toFloat() / animationDuration)
      }
    }

    /**
     * True only for elapsed times from 0 up to one millisecond short of the duration, e.g. 500 ms
     * elapsed of 500 is no longer running.
     */
    fun isRunning(time: Long): Boolean {
      val animationTime = (time - startAnimationTime) / 1000000
      return animationTime in 0..(animationDuration - 1)
    }

  }

}
