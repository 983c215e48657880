package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

import javax.swing.SwingConstants;

/**
 * Docking tabs go at the bottom. The strip stays visible even with a single tab.
 */
class CommandBarFactory$32$0
    implements DockingManager.TabbedPaneCustomizer
{

    /**
     * Pairs with CommandBarFactory$32$1, which puts document tabs on top; both settings apply on
     * every call.
     */
    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(SwingConstants.BOTTOM);
        tabbedpane.setHideOneTab(false);
    }

    final CommandBarFactory$32 owner;

    CommandBarFactory$32$0(CommandBarFactory$32 owner)
    {
        super();
        this.owner = owner;
    }
}
