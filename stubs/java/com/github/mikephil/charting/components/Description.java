// Stand-in for Description of MPAndroidChart, which no registry serves (the app only switches it off).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
