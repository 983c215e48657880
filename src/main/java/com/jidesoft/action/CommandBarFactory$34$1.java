package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Document tabs go on top (SwingConstants.TOP).
 */
class CommandBarFactory$34$1 implements DocumentPane.TabbedPaneCustomizer {
    final CommandBarFactory$34 this$0;

    CommandBarFactory$34$1(CommandBarFactory$34 commandBarFactory$34) {
        this.this$0 = commandBarFactory$34;
    }

    public void customize(JideTabbedPane jideTabbedPane) {
        jideTabbedPane.setTabPlacement(1);
    }
}
