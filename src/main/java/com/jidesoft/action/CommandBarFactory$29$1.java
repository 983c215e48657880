package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Docking tabs go on the left (SwingConstants.LEFT is 2). The strip stays visible even with a
 * single tab.
 */
class CommandBarFactory$29$1
    implements DockingManager.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(2);
        tabbedpane.setHideOneTab(false);
    }

    final CommandBarFactory$29 owner;

    CommandBarFactory$29$1(CommandBarFactory$29 owner)
    {
        super();
        this.owner = owner;
    }
}
