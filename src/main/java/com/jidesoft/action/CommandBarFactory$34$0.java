package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Docking tabs go on top (SwingConstants.TOP), and a single tab stays visible.
 */
class CommandBarFactory$34$0 implements DockingManager.TabbedPaneCustomizer {
    final CommandBarFactory$34 this$0;

    CommandBarFactory$34$0(CommandBarFactory$34 commandBarFactory$34) {
        this.this$0 = commandBarFactory$34;
    }

    public void customize(JideTabbedPane jideTabbedPane) {
        // 1 is SwingConstants.TOP.
        jideTabbedPane.setTabPlacement(1);
        jideTabbedPane.setHideOneTab(false);
    }
}
