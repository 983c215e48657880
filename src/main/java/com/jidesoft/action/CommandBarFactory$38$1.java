package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Docking tabs go on top (SwingConstants.TOP), and a single tab stays visible.
 */
class CommandBarFactory$38$1 implements DockingManager.TabbedPaneCustomizer {
    final CommandBarFactory$38 this$0;

    CommandBarFactory$38$1(CommandBarFactory$38 commandBarFactory$38) {
        this.this$0 = commandBarFactory$38;
    }

    public void customize(JideTabbedPane jideTabbedPane) {
        jideTabbedPane.setTabPlacement(1);
        jideTabbedPane.setHideOneTab(false);
    }
}
