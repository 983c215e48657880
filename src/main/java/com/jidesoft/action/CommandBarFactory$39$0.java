package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Document tabs go on top (SwingConstants.TOP).
 */
class CommandBarFactory$39$0 implements DocumentPane.TabbedPaneCustomizer {
    final CommandBarFactory$39 this$0;

    CommandBarFactory$39$0(CommandBarFactory$39 commandBarFactory$39) {
        this.this$0 = commandBarFactory$39;
    }

    public void customize(JideTabbedPane jideTabbedPane) {
        jideTabbedPane.setTabPlacement(1);
    }
}
