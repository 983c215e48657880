package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Docking tabs go at the bottom (SwingConstants.BOTTOM), and a single tab stays visible.
 */
class CommandBarFactory$35$1 implements DockingManager.TabbedPaneCustomizer {
    final CommandBarFactory$35 this$0;

    CommandBarFactory$35$1(CommandBarFactory$35 commandBarFactory$35) {
        this.this$0 = commandBarFactory$35;
    }

    public void customize(JideTabbedPane jideTabbedPane) {
        jideTabbedPane.setTabPlacement(3);
        jideTabbedPane.setHideOneTab(false);
    }
}
