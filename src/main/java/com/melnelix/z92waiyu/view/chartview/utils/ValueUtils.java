package com.melnelix.z92waiyu.view.chartview.utils;

import com.melnelix.z92waiyu.view.chartview.draw.data.Chart;
import com.melnelix.z92waiyu.view.chartview.draw.data.DrawData;
import com.melnelix.z92waiyu.view.chartview.draw.data.InputData;

import java.util.ArrayList;
import java.util.List;

public class ValueUtils {

    /**
     * Spreads the points evenly over the plot width, first point on the left edge and the last on
     * the right; a single point stands in the middle. A value equal to chartPartValue reaches the
     * top of the plot. Example: plot 0..600 wide, 7 points: one every 100 px.
     */
    public static List<DrawData> getDrawData(Chart chart) {
        List<InputData> input = chart.getInputData();
        List<DrawData> result = new ArrayList<>();
        int count = Math.min(input.size(), chart.getMaxItemsCount());
        if (count == 0) {
            return result;
        }
        float left = chart.plotLeft();
        float plotWidth = chart.plotRight() - left;
        float bottom = chart.plotBottom();
        float plotHeight = bottom - chart.plotTop();
        float step = count > 1 ? plotWidth / (count - 1) : plotWidth;
        float firstX = count > 1 ? left : left + plotWidth / 2;
        int part = Math.max(1, chart.getChartPartValue());
        int[] xs = new int[count + 1];
        int[] ys = new int[count + 1];
        for (int i = 0; i < count; i++) {
            xs[i] = Math.round(firstX + i * step);
            ys[i] = Math.round(bottom - plotHeight * input.get(i).getValue() / part);
        }
        xs[count] = Math.round(firstX + count * step);
        ys[count] = ys[count - 1];
        for (int i = 0; i < count; i++) {
            result.add(new DrawData(xs[i], ys[i], xs[i + 1], ys[i + 1]));
        }
        return result;
    }
}
