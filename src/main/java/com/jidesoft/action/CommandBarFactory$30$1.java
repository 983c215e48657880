package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Docking tabs go on the right (SwingConstants.RIGHT is 4). The strip stays visible even with a
 * single tab.
 */
class CommandBarFactory$30$1
    implements DockingManager.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(4);
        tabbedpane.setHideOneTab(false);
    }

    final CommandBarFactory$30 owner;

    CommandBarFactory$30$1(CommandBarFactory$30 owner)
    {
        super();
        this.owner = owner;
    }
}
