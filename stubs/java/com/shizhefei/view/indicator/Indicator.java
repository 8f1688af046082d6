/* Stand-in for the tab indicator library, which no package registry serves: a row of tabs. */
package com.shizhefei.view.indicator;

import android.view.View;

public interface Indicator {
    void setTabs(View[] tabs);

    void setCurrentItem(int position);
}
