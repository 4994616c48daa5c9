package com.melnelix.z92waiyu.view.chartview.draw.data;

import java.util.ArrayList;
import java.util.List;

/**
 * State of one line chart: the input points, the value at the top of the y axis
 * (chartPartValue), the five y-axis labels, the view size, the computed point positions, the
 * selected point (drawRLineIndex, -1 for none) and how far the line has been drawn in.
 */
public class Chart {
    private List<InputData> inputData = new ArrayList<>();
    private List<DrawData> drawData = new ArrayList<>();
    private final String[] strings = new String[5];
    private int maxItemsCount;
    private int chartPartValue;
    private int drawRLineIndex = -1;
    private int width;
    private int height;
    private float titleWidth;
    private float padding;
    private float bottomTitleHeight;
    private float animProgress = 1f;

    public List<InputData> getInputData() {
        return inputData;
    }

    public void setInputData(List<InputData> inputData) {
        this.inputData = inputData;
    }

    public List<DrawData> getDrawData() {
        return drawData;
    }

    public void setDrawData(List<DrawData> drawData) {
        this.drawData = drawData;
    }

    /** The y-axis labels from bottom to top. */
    public String[] getStrings() {
        return strings;
    }

    public int getMaxItemsCount() {
        return maxItemsCount;
    }

    public void setMaxItemsCount(int maxItemsCount) {
        this.maxItemsCount = maxItemsCount;
    }

    public int getChartPartValue() {
        return chartPartValue;
    }

    public void setChartPartValue(int chartPartValue) {
        this.chartPartValue = chartPartValue;
    }

    public int getDrawRLineIndex() {
        return drawRLineIndex;
    }

    public void setDrawRLineIndex(int drawRLineIndex) {
        this.drawRLineIndex = drawRLineIndex;
    }

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /** Width of the y-axis label column, in px. */
    public float getTitleWidth() {
        return titleWidth;
    }

    public void setTitleWidth(float titleWidth) {
        this.titleWidth = titleWidth;
    }

    /** Space kept free round the plot, in px. */
    public float getPadding() {
        return padding;
    }

    public void setPadding(float padding) {
        this.padding = padding;
    }

    /** Height of the x-axis label row, in px. */
    public float getBottomTitleHeight() {
        return bottomTitleHeight;
    }

    public void setBottomTitleHeight(float bottomTitleHeight) {
        this.bottomTitleHeight = bottomTitleHeight;
    }

    /** 0 to 1: the share of the line, from the left, that is drawn. */
    public float getAnimProgress() {
        return animProgress;
    }

    public void setAnimProgress(float animProgress) {
        this.animProgress = animProgress;
    }

    public float plotLeft() {
        return titleWidth + padding;
    }

    public float plotRight() {
        return width - padding;
    }

    public float plotTop() {
        return padding;
    }

    public float plotBottom() {
        return height - bottomTitleHeight - padding;
    }
}
