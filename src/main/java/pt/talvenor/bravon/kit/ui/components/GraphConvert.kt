/*
 * Turns game, coin and tip statistics into GraphView charts, with one function per chart type.
 * Each function maps its list to data points, using the list position as x and a numeric field
 * (points, coins or tip value) as y. It then wraps them in a bar or line series, adds that to the
 * given graph and styles the grid label renderer from app resources. Last, it installs a label
 * formatter that turns an x value back into a list index to build the day, date or hour text, and
 * makes the graph visible. The functions share no state, and none removes series already on the
 * graph, so calling one twice on the same view stacks the series.
 */
package pt.talvenor.bravon.kit.ui.components

import android.content.Context
import android.graphics.Paint
import android.view.View
import androidx.core.content.res.ResourcesCompat
import com.jjoe64.graphview.DefaultLabelFormatter
import com.jjoe64.graphview.GraphView
import com.jjoe64.graphview.GridLabelRenderer
import com.jjoe64.graphview.series.BarGraphSeries
import com.jjoe64.graphview.series.DataPoint
import com.jjoe64.graphview.series.DataPointInterface
import com.jjoe64.graphview.series.LineGraphSeries
import pt.talvenor.bravon.core.kit.domain.entity.CoinStats
import pt.talvenor.bravon.core.kit.domain.entity.GameStats
import pt.talvenor.bravon.core.kit.domain.entity.TipStats
import pt.talvenor.bravon.kit.R
import pt.talvenor.bravon.kit.helpers.Utils

/**
 * Stateless holder: every input arrives as a parameter, and the label formatters capture those
 * parameters in closures that run later, when the graph draws.
 */
object GraphConvert {

    /**
     * Draws weekly points as bars, one bar per week entry at x = index, with the day-of-week name
     * under each bar; a null graph skips all drawing and styling but the data points are still
     * built.
     */
    fun initGraphWeekBar(context: Context, graph: GraphView?, gameStats: GameStats) {
        val array: MutableList<DataPointInterface> = ArrayList()
        // When the first day has positive points, a zero-height point at x = -1 is put before it,
        // so the data's x range starts one step before the first bar; e.g. seven entries with a
        // nonzero first and last day give nine points spanning x -1 to 7. The !! calls throw if
        // week or any points value is null.
        if (gameStats.week!!.isNotEmpty() && gameStats.week!![0].points!! > 0) {
            array.add(DataPoint(-1.0, 0.0))
        }
        for (i in gameStats.week!!.indices) {
            array.add(DataPoint(i.toDouble(), gameStats.week!![i].points!!.toDouble()))
        }
        // Mirror of the padding above: adds a zero point at x = week size after the last day when
        // that day has positive points.
        if (gameStats.week!!.isNotEmpty() && gameStats.week!![gameStats.week!!.size-1].points!! > 0) {
            array.add(DataPoint(gameStats.week!!.size.toDouble(), 0.0))
        }
        val series = BarGraphSeries(array.toTypedArray())
        series.setDrawValuesOnTop(true)
        series.color = ResourcesCompat.getColor(context.resources, R.color.color_graph_bars, null)
        series.valuesOnTopColor = ResourcesCompat.getColor(context.resources, R.color.color_graph_bars, null)
        series.valuesOnTopSize = context.resources.getDimension(R.dimen.size_points_graph_bar)
        // The series spacing is an Int, so the dimension in pixels is rounded.
        series.spacing = Math.round(context.resources.getDimension(R.dimen.space_graph_bar))
        graph?.addSeries(series)
        graph?.gridLabelRenderer?.padding = Math.round(context.resources.getDimension(R.dimen.padding_graph))
        // Label count equals the point count, padding points included, so the padded x values also
        // get a label slot, which the formatter below leaves blank.
        graph?.gridLabelRenderer?.numHorizontalLabels = array.size
        graph?.gridLabelRenderer?.setGridColor(ResourcesCompat.getColor(context.resources, R.color.color_graph_grid, null))
        graph?.gridLabelRenderer?.textSize = context.resources.getDimension(R.dimen.size_axes_graph_bar)
        graph?.gridLabelRenderer?.horizontalLabelsColor = ResourcesCompat.getColor(context.resources, R.color.color_graph_labels, null)
        graph?.gridLabelRenderer?.isVerticalLabelsVisible = false
        graph?.gridLabelRenderer?.isHighlightZeroLines = false
        graph?.gridLabelRenderer?.gridStyle = GridLabelRenderer.GridStyle.HORIZONTAL
        graph?.gridLabelRenderer?.setHorizontalLabelsAngle(0)
        // Applies the colours and text size set above to the renderer before the chart is drawn.
        graph?.gridLabelRenderer?.reloadStyles()
        graph?.gridLabelRenderer?.labelFormatter = object : DefaultLabelFormatter() {
            override fun formatLabel(value: Double, isValueX: Boolean): String {
                return if (isValueX) {
                    when {
                        // Only x values inside 0 until week size map to a day; the padding points
                        // at -1 and size, and any other x, get an empty label.
                        value >= 0 && value < gameStats.week!!.size -> {
                            Utils.getDayOfWeekName(gameStats.week!![value.toInt()].dayOfWeek!!)
                        }
                        else -> ""
                    }
                } else {
                    // Vertical labels are hidden above, but the formatter still blanks the zero
                    // value and defers to the default formatting for the rest.
                    if (value != 0.0) super.formatLabel(value, isValueX) else ""
                }
            }

        }
        graph?.visibility = View.VISIBLE
    }

    /**
     * Draws two line series over the month's entries: a filled line for every entry and, on top, a
     * line with dots for the entries also found in meMonth.
     */
    fun initGraphMonth(context: Context, graph: GraphView?, gameStats: GameStats) {
        val array: MutableList<DataPointInterface> = ArrayList() // x => days; y => points;
        val arrayMe: MutableList<DataPointInterface> = ArrayList() // x => days; y => points;
        for(i in gameStats.month!!.indices) {
            val x: Double = i.toDouble()
            val y: Double = gameStats.month!![i].points!!.toDouble()
            array.add(DataPoint(x, y))
            // indexOf matches by the entry type's equals; a match puts the meMonth point at the
            // same x as the month entry, so the second line only spans days present in both lists
            // and skips days that are not.
            val index = gameStats.meMonth!!.indexOf(gameStats.month!![i])
            if(index != -1) {
                arrayMe.add(DataPoint(x, gameStats.meMonth!![index].points!!.toDouble()))
            }
        }
        val series = LineGraphSeries(array.toTypedArray())
        series.color = ResourcesCompat.getColor(context.resources, R.color.color_graph_lines, null)
        series.isDrawDataPoints = false
        series.isDrawBackground = true
        series.backgroundColor = ResourcesCompat.getColor(context.resources, R.color.color_graph_lines_background, null)
        graph?.addSeries(series)
        val seriesMe = LineGraphSeries(arrayMe.toTypedArray())
        seriesMe.color = ResourcesCompat.getColor(context.resources, R.color.color_graph_lines_me, null)
        seriesMe.isDrawDataPoints = true
        seriesMe.dataPointsRadius = context.resources.getDimension(R.dimen.graph_points_radius)
        seriesMe.thickness = Math.round(context.resources.getDimension(R.dimen.graph_line_size))
        graph?.addSeries(seriesMe)
        // One horizontal label per month entry.
        graph?.gridLabelRenderer?.numHorizontalLabels = array.size
        graph?.gridLabelRenderer?.padding = Math.round(context.resources.getDimension(R.dimen.padding_graph))
        graph?.gridLabelRenderer?.setGridColor(ResourcesCompat.getColor(context.resources, R.color.color_graph_grid, null))
        graph?.gridLabelRenderer?.textSize = context.resources.getDimension(R.dimen.size_axes_graph_bar)
        graph?.gridLabelRenderer?.horizontalAxisTitle = context.getString(R.string.days)
        graph?.gridLabelRenderer?.horizontalAxisTitleTextSize = context.resources.getDimension(R.dimen.size_axes_graph_bar)
        graph?.gridLabelRenderer?.horizontalLabelsColor = ResourcesCompat.getColor(context.resources, R.color.color_graph_labels, null)
        graph?.gridLabelRenderer?.verticalAxisTitleTextSize = context.resources.getDimension(R.dimen.size_axes_graph_bar)
        graph?.gridLabelRenderer?.verticalLabelsColor = ResourcesCompat.getColor(context.resources, R.color.color_graph_labels, null)
        graph?.gridLabelRenderer?.isHighlightZeroLines = false
        graph?.gridLabelRenderer?.verticalLabelsAlign = Paint.Align.LEFT
        graph?.gridLabelRenderer?.labelVerticalWidth = 100
        graph?.gridLabelRenderer?.gridStyle = GridLabelRenderer.GridStyle.HORIZONTAL
        // With nine or more entries the day labels are drawn at a 135 degree angle, and below that
        // they stay horizontal; e.g. 8 entries keep 0, 9 switch to 135.
        graph?.gridLabelRenderer?.setHorizontalLabelsAngle(if(array.size >= 9) 135 else 0)
        graph?.gridLabelRenderer?.reloadStyles()
        graph?.viewport?.setMinY(0.0)
        // X labels index month directly with value.toInt(), which truncates toward zero, so x 3.0
        // shows the day and month of the fourth entry; y labels use the default numeric format.
        graph?.gridLabelRenderer?.labelFormatter = object : DefaultLabelFormatter() {
            override fun formatLabel(value: Double, isValueX: Boolean): String {
                return if (isValueX) {
                    Utils.formatDayAndMonth(gameStats.month!![value.toInt()].day, gameStats.month!![value.toInt()].month)
                } else {
                    super.formatLabel(value, isValueX)
                }
            }

        }
        graph?.visibility = View.VISIBLE
    }

    /**
     * Draws coins and charity coins as two filled line series over the coinStats order, with type
     * choosing how each x label is written; a null coinStats gives an empty main series and a null
     * coinCharityStats an empty charity series.
     */
    fun initCoinsGraph(context: Context, graph: GraphView, coinStats: List<CoinStats.CoinStatsItem>?, coinCharityStats: List<CoinStats.CoinStatsItem>?, type: Int) {
        val array: MutableList<DataPointInterface> = mutableListOf() // x => index; y => coins;
        val arrayCharity: MutableList<DataPointInterface> = mutableListOf() // x => index; y => charity coins;
        // A null list counts as size 0, so the loop does not run and both point lists stay empty.
        val coinStatsSize = coinStats?.size ?: 0
        for(i in 0 until coinStatsSize) {
            val x: Double = i.toDouble()
            val y: Double = coinStats!![i].coins!!.toDouble()
            array.add(DataPoint(x, y))
            if(coinCharityStats != null) {
                // A charity point is added only where coinCharityStats has an entry equal to the
                // coin entry, placed at that entry's x; unmatched indices get no charity point.
                val index = coinCharityStats.indexOf(coinStats[i])
                if(index != -1) {
                    arrayCharity.add(DataPoint(x, coinCharityStats[index].coins!!.toDouble()))
                }
            }
        }
        val series = LineGraphSeries(array.toTypedArray())
        series.color = ResourcesCompat.getColor(context.resources, R.color.color_graph_coins_lines, null)
        series.isDrawDataPoints = true
        series.isDrawBackground = true
        series.backgroundColor = ResourcesCompat.getColor(context.resources, R.color.color_graph_coins_lines_background, null)
        graph.addSeries(series)
        val seriesCharity = LineGraphSeries(arrayCharity.toTypedArray())
        seriesCharity.color = ResourcesCompat.getColor(context.resources, R.color.color_graph_charity_lines, null)
        seriesCharity.isDrawDataPoints = true
        seriesCharity.isDrawBackground = true
        seriesCharity.backgroundColor = ResourcesCompat.getColor(context.resources, R.color.color_graph_charity_lines_background, null)
        graph.addSeries(seriesCharity)
        // One horizontal label per coin entry; vertical labels are hidden, and GridStyle.NONE
        // below leaves this chart without grid lines, unlike the other charts.
        graph.gridLabelRenderer.numHorizontalLabels = array.size
        graph.gridLabelRenderer.padding = Math.round(context.resources.getDimension(R.dimen.padding_graph))
        graph.gridLabelRenderer.setGridColor(ResourcesCompat.getColor(context.resources, R.color.color_graph_grid, null))
        graph.gridLabelRenderer.textSize = context.resources.getDimension(R.dimen.size_axes_graph_bar)
        graph.gridLabelRenderer.horizontalLabelsColor = ResourcesCompat.getColor(context.resources, R.color.color_graph_labels, null)
        graph.gridLabelRenderer.isVerticalLabelsVisible = false
        graph.gridLabelRenderer.isHighlightZeroLines = false
        graph.gridLabelRenderer.verticalLabelsAlign = Paint.Align.LEFT
        graph.gridLabelRenderer.labelVerticalWidth = 100
        graph.gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.NONE
        graph.gridLabelRenderer.reloadStyles()
        graph.viewport.setMinY(0.0)
        graph.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
            override fun formatLabel(value: Double, isValueX: Boolean): String {
                return when {
                    isValueX -> {
                        // With no coin stats every x label is blank, so the formatter never
                        // indexes an empty list.
                        if (coinStats.isNullOrEmpty()) {
                            ""
                        } else {
                            // type codes: 0 gives the hour with an h suffix (e.g. hour 14 gives
                            // "14h"), 1 the day-of-week name, 2 day and month, 3 month and year,
                            // and any other code the raw month value; each looks up the entry at
                            // the truncated x.
                            when (type) {
                                3 -> {
                                    Utils.formatMonthAndYear(coinStats[value.toInt()].month, coinStats[value.toInt()].year)
                                }
                                1 -> {
                                    Utils.getDayOfWeekName(coinStats[value.toInt()].dayOfWeek!!)
                                }
                                2 -> {
                                    Utils.formatDayAndMonth(coinStats[value.toInt()].day, coinStats[value.toInt()].month)
                                }
                                0 -> "${coinStats[value.toInt()].hour}h"
                                else -> "${coinStats[value.toInt()].month}"
                            }
                        }
                    }
                    else -> super.formatLabel(value, isValueX)
                }
            }

        }
        graph.visibility = View.VISIBLE
    }

    /**
     * Single filled line of tipsValue per entry, labelled like the coins chart; unlike that chart,
     * the !! on coinStats throws when the list is null.
     */
    fun initTipsGraph(context: Context, graph: GraphView, coinStats: List<TipStats.TipStatsItem>?, type: Int) {
        val array: MutableList<DataPointInterface> = mutableListOf() // x => index; y => tips;
        // The non-null assertion here lets the rest of the function, including the formatter
        // closure, use coinStats without null checks.
        val coinStatsSize = coinStats!!.size
        for(i in 0 until coinStatsSize) {
            val x: Double = i.toDouble()
            val y: Double = coinStats[i].tipsValue!!.toDouble()
            array.add(DataPoint(x, y))
        }
        val series = LineGraphSeries(array.toTypedArray())
        series.color = ResourcesCompat.getColor(context.resources, R.color.color_graph_lines, null)
        series.isDrawDataPoints = false
        series.isDrawBackground = true
        series.backgroundColor = ResourcesCompat.getColor(context.resources, R.color.color_graph_lines_background, null)
        graph.addSeries(series)
        graph.gridLabelRenderer.numHorizontalLabels = array.size
        graph.gridLabelRenderer.padding = Math.round(context.resources.getDimension(R.dimen.padding_graph))
        graph.gridLabelRenderer.setGridColor(ResourcesCompat.getColor(context.resources, R.color.color_graph_grid, null))
        graph.gridLabelRenderer.textSize = context.resources.getDimension(R.dimen.size_axes_graph_bar)
        graph.gridLabelRenderer.horizontalLabelsColor = ResourcesCompat.getColor(context.resources, R.color.color_graph_labels, null)
        graph.gridLabelRenderer.isVerticalLabelsVisible = false
        graph.gridLabelRenderer.isHighlightZeroLines = false
        graph.gridLabelRenderer.verticalLabelsAlign = Paint.Align.LEFT
        graph.gridLabelRenderer.labelVerticalWidth = 100
        graph.gridLabelRenderer.gridStyle = GridLabelRenderer.GridStyle.HORIZONTAL
        graph.gridLabelRenderer.reloadStyles()
        graph.viewport.setMinY(0.0)
        graph.gridLabelRenderer.labelFormatter = object : DefaultLabelFormatter() {
            override fun formatLabel(value: Double, isValueX: Boolean): String {
                return when {
                    isValueX -> {
                        // An empty list yields blank x labels; the type codes below follow the
                        // same mapping as the coins formatter.
                        if (coinStats.isEmpty()) {
                            ""
                        } else {
                            when (type) {
                                3 -> {
                                    Utils.formatMonthAndYear(coinStats[value.toInt()].month, coinStats[value.toInt()].year)
                                }
                                1 -> {
                                    Utils.getDayOfWeekName(coinStats[value.toInt()].dayOfWeek!!)
                                }
                                2 -> {
                                    Utils.formatDayAndMonth(coinStats[value.toInt()].day, coinStats[value.toInt()].month)
                                }
                                0 -> "${coinStats[value.toInt()].hour}h"
                                else -> "${coinStats[value.toInt()].month}"
                            }
                        }
                    }
                    else -> super.formatLabel(value, isValueX)
                }
            }

        }
        graph.visibility = View.VISIBLE
    }
}
