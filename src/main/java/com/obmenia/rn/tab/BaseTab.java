/*
 * Tab-page fragment base that keeps the TabItem passed to setTabItem for subclasses.
 */
package com.obmenia.rn.tab;

import com.obmenia.rn.components.TabItem;

import base.BaseFragment;

public abstract class BaseTab extends BaseFragment implements TabPage {
    protected TabItem tabItem;

    @Override
    public void setTabItem(TabItem tabItem) {
        this.tabItem = tabItem;
    }

}
