// Stand-in for MPAndroidChart, written for this project.
package com.github.mikephil.charting.components;

/** The chart description; this stand-in keeps only its on/off state. */
public class Description extends ComponentBase {
}
