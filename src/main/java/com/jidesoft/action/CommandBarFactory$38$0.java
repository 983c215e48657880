package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Document tabs go at the bottom (SwingConstants.BOTTOM).
 */
class CommandBarFactory$38$0 implements DocumentPane.TabbedPaneCustomizer {
    final CommandBarFactory$38 this$0;

    CommandBarFactory$38$0(CommandBarFactory$38 commandBarFactory$38) {
        this.this$0 = commandBarFactory$38;
    }

    public void customize(JideTabbedPane jideTabbedPane) {
        jideTabbedPane.setTabPlacement(3);
    }
}
