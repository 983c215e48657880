package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

import javax.swing.SwingConstants;

/**
 * Docking tabs go at the top. The strip stays visible even with a single tab.
 */
class CommandBarFactory$27$1
    implements DockingManager.TabbedPaneCustomizer
{

    /**
     * Both settings are applied on every call, overwriting placement set elsewhere on the docking
     * pane.
     */
    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(SwingConstants.TOP);
        tabbedpane.setHideOneTab(false);
    }

    final CommandBarFactory$27 owner;

    CommandBarFactory$27$1(CommandBarFactory$27 owner)
    {
        super();
        this.owner = owner;
    }
}
