// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.components;

/** The legend: when enabled the chart lists each labelled data set below the plot. */
public class Legend extends ComponentBase {
}
