package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Document tabs go at the bottom (SwingConstants.BOTTOM).
 */
class CommandBarFactory$35$0 implements DocumentPane.TabbedPaneCustomizer {
    final CommandBarFactory$35 this$0;

    CommandBarFactory$35$0(CommandBarFactory$35 commandBarFactory$35) {
        this.this$0 = commandBarFactory$35;
    }

    public void customize(JideTabbedPane jideTabbedPane) {
        jideTabbedPane.setTabPlacement(3);
    }
}
