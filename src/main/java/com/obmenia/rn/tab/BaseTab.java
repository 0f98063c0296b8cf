package com.obmenia.rn.tab;

import com.obmenia.rn.components.TabItem;

import base.BaseFragment;

/**
 * Stores the TabItem it is given so subclasses can reach it.
 */
public abstract class BaseTab extends BaseFragment implements TabPage {
    protected TabItem tabItem;

    @Override
    public void setTabItem(TabItem tabItem) {
        this.tabItem = tabItem;
    }

    /**
     * A tab that holds no state Back should undo first lets Back through.
     */
    @Override
    public boolean hasPendingActions() {
        return false;
    }

}
