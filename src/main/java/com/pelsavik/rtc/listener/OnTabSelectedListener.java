/*
 * Callback invoked with the Tab that became selected.
 */
package com.pelsavik.rtc.listener;

import com.pelsavik.rtc.widget.Tab;

public interface OnTabSelectedListener {
    void onTabSelected(Tab tab);
}
