// Stand-in for YAxis of MPAndroidChart, which no registry serves.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
