// Stand-in for ComponentBase of MPAndroidChart, which no registry serves: a chart part the app
// switches off; nothing of it is drawn.
package com.github.mikephil.charting.components;

public abstract class ComponentBase {
    public void setEnabled(boolean enabled) {
    }
}
