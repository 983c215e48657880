package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Document tabs go on the right (SwingConstants.RIGHT).
 */
class CommandBarFactory$37$0 implements DocumentPane.TabbedPaneCustomizer {
    final CommandBarFactory$37 this$0;

    CommandBarFactory$37$0(CommandBarFactory$37 commandBarFactory$37) {
        this.this$0 = commandBarFactory$37;
    }

    public void customize(JideTabbedPane jideTabbedPane) {
        jideTabbedPane.setTabPlacement(4);
    }
}
