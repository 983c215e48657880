package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Docking tabs go at the bottom (SwingConstants.BOTTOM), and a single tab stays visible.
 */
class CommandBarFactory$39$1 implements DockingManager.TabbedPaneCustomizer {
    final CommandBarFactory$39 this$0;

    CommandBarFactory$39$1(CommandBarFactory$39 commandBarFactory$39) {
        this.this$0 = commandBarFactory$39;
    }

    public void customize(JideTabbedPane jideTabbedPane) {
        jideTabbedPane.setTabPlacement(3);
        jideTabbedPane.setHideOneTab(false);
    }
}
