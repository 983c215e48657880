package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Document tabs go on the left (SwingConstants.LEFT).
 */
class CommandBarFactory$36$1 implements DocumentPane.TabbedPaneCustomizer {
    final CommandBarFactory$36 this$0;

    CommandBarFactory$36$1(CommandBarFactory$36 commandBarFactory$36) {
        this.this$0 = commandBarFactory$36;
    }

    public void customize(JideTabbedPane jideTabbedPane) {
        jideTabbedPane.setTabPlacement(2);
    }
}
