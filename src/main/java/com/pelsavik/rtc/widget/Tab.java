/*
 * Tab-row view built in code: a vertical, centred icon and text. It keeps its own index, so the
 * listener can tell the pager which page to show. It swaps its icon whenever its selected state is
 * set, so the caller decides the selection.
 */
package com.pelsavik.rtc.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.pelsavik.rtc.listener.OnTabSelectedListener;

/**
 * One tab of the main screen's tab row: an icon above a text. A selected tab shows its selected
 * icon. A tap is reported through OnTabSelectedListener.
 */
public class Tab extends LinearLayout {
    private final int index;
    private final int icon;
    private final int selectedIcon;
    private final ImageView iconView;

    public Tab(Context context, int index, int icon, int selectedIcon, String text) {
        super(context);
        this.index = index;
        this.icon = icon;
        this.selectedIcon = selectedIcon;
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        // These values are pixels, not dp.
        setPadding(0, 8, 0, 8);
        iconView = new ImageView(context);
        iconView.setImageResource(icon);
        addView(iconView);
        TextView textView = new TextView(context);
        textView.setText(text);
        addView(textView);
    }

    public int getIndex() {
        return index;
    }

    public void setOnTabSelectedListener(final OnTabSelectedListener listener) {
        // Reports the tab itself, and the listener reads getIndex from it.
        setOnClickListener(v -> listener.onTabSelected(this));
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Each setSelected call also switches the icon, so selection and image cannot drift apart.
        iconView.setImageResource(selected ? selectedIcon : icon);
    }
}
