package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

import javax.swing.SwingConstants;

/**
 * Docking tabs go at the bottom. The strip stays visible even with a single tab.
 */
class CommandBarFactory$28$1
    implements DockingManager.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(SwingConstants.BOTTOM);
        tabbedpane.setHideOneTab(false);
    }

    final CommandBarFactory$28 owner;

    CommandBarFactory$28$1(CommandBarFactory$28 owner)
    {
        super();
        this.owner = owner;
    }
}
