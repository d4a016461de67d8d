// Stand-in for the fabrevealmenu library (com.hlab.fabrevealmenu, not on any registry): a vertical list of rows, hidden until the bound anchor is tapped.
package com.hlab.fabrevealmenu.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hlab.fabrevealmenu.listeners.OnFABMenuSelectedListener;
import com.hlab.fabrevealmenu.model.FABMenuItem;

import java.util.ArrayList;

public class FABRevealMenu extends LinearLayout {
    private OnFABMenuSelectedListener listener;

    public FABRevealMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);
        setElevation(8 * getResources().getDisplayMetrics().density);
        setVisibility(GONE);
    }

    public void setMenuItems(ArrayList<FABMenuItem> items) {
        removeAllViews();
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < items.size(); i++) {
            final int position = i;
            TextView riga = new TextView(getContext());
            riga.setText(items.get(i).getTitle());
            riga.setTextColor(Color.BLACK);
            riga.setCompoundDrawablesRelativeWithIntrinsicBounds(items.get(i).getIconDrawable(), null, null, null);
            riga.setCompoundDrawablePadding(pad);
            riga.setPadding(pad, pad, pad, pad);
            riga.setOnClickListener(v -> {
                closeMenu();
                if (listener != null)
                    listener.onMenuItemSelected(v, position);
            });
            addView(riga);
        }
    }

    public void bindAnchorView(View anchor) {
        anchor.setOnClickListener(v -> {
            if (isShowing()) {
                closeMenu();
            } else {
                // The menu turns visible at once here, and closeMenu hides it at once, with no
                // animation; the fabrevealmenu library instead opens and closes it with an
                // animated reveal from the anchor view.
                setVisibility(VISIBLE);
                bringToFront();
            }
        });
    }

    public void setOnFABMenuSelectedListener(OnFABMenuSelectedListener listener) {
        this.listener = listener;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void closeMenu() {
        setVisibility(GONE);
    }
}
