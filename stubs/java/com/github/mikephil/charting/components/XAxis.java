// Stand-in for XAxis of MPAndroidChart, which no registry serves.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
