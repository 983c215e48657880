package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

import javax.swing.SwingConstants;

/**
 * Docking tabs go on the left. The strip stays visible even with a single tab.
 */
class CommandBarFactory$29$1
    implements DockingManager.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(SwingConstants.LEFT);
        tabbedpane.setHideOneTab(false);
    }

    final CommandBarFactory$29 owner;

    CommandBarFactory$29$1(CommandBarFactory$29 owner)
    {
        super();
        this.owner = owner;
    }
}
