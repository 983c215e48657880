package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Docking tabs go on the right (SwingConstants.RIGHT), and a single tab stays visible.
 */
class CommandBarFactory$37$1 implements DockingManager.TabbedPaneCustomizer {
    final CommandBarFactory$37 this$0;

    CommandBarFactory$37$1(CommandBarFactory$37 commandBarFactory$37) {
        this.this$0 = commandBarFactory$37;
    }

    public void customize(JideTabbedPane jideTabbedPane) {
        jideTabbedPane.setTabPlacement(4);
        jideTabbedPane.setHideOneTab(false);
    }
}
