package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Docking tabs go at the top (SwingConstants.TOP is 1). The strip stays visible even with a
 * single tab.
 */
class CommandBarFactory$27$1
    implements DockingManager.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(1);
        tabbedpane.setHideOneTab(false);
    }

    final CommandBarFactory$27 owner;

    CommandBarFactory$27$1(CommandBarFactory$27 owner)
    {
        super();
        this.owner = owner;
    }
}
