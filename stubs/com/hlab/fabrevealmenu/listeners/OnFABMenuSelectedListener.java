// Stand-in for the fabrevealmenu library (com.hlab.fabrevealmenu, not on any registry): tap callback with the row view and its position.
package com.hlab.fabrevealmenu.listeners;

import android.view.View;

public interface OnFABMenuSelectedListener {
    void onMenuItemSelected(View view, int position);
}
