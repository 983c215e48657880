package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Docking tabs go on the left (SwingConstants.LEFT), and a single tab stays visible.
 */
class CommandBarFactory$36$0 implements DockingManager.TabbedPaneCustomizer {
    final CommandBarFactory$36 this$0;

    CommandBarFactory$36$0(CommandBarFactory$36 commandBarFactory$36) {
        this.this$0 = commandBarFactory$36;
    }

    public void customize(JideTabbedPane jideTabbedPane) {
        jideTabbedPane.setTabPlacement(2);
        jideTabbedPane.setHideOneTab(false);
    }
}
