/*
 * Tab contract: title and icon resources, a visibility hint, a TabItem setter and a
 * pending-actions query.
 */
package com.obmenia.rn.tab;

import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.obmenia.rn.components.TabItem;

public interface TabPage {

    @StringRes
    int getName();

    boolean getUserVisibleHint();

    void setTabItem(TabItem tabItem);

    boolean hasPendingActions();

    @DrawableRes
    int getIconRes();
}
