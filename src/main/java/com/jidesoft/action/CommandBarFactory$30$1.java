package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

import javax.swing.SwingConstants;

/**
 * Docking tabs go on the right. The strip stays visible even with a single tab.
 */
class CommandBarFactory$30$1
    implements DockingManager.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(SwingConstants.RIGHT);
        tabbedpane.setHideOneTab(false);
    }

    final CommandBarFactory$30 owner;

    CommandBarFactory$30$1(CommandBarFactory$30 owner)
    {
        super();
        this.owner = owner;
    }
}
