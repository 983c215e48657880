package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

import javax.swing.SwingConstants;

/**
 * Docking tabs go at the top. The strip stays visible even with a single tab.
 */
class CommandBarFactory$31$0
    implements DockingManager.TabbedPaneCustomizer
{

    /**
     * Pairs with CommandBarFactory$31$1, which puts document tabs at the bottom; both settings
     * apply on every call.
     */
    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(SwingConstants.TOP);
        tabbedpane.setHideOneTab(false);
    }

    final CommandBarFactory$31 owner;

    CommandBarFactory$31$0(CommandBarFactory$31 owner)
    {
        super();
        this.owner = owner;
    }
}
