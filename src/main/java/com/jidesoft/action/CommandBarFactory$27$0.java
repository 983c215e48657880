package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Places document tabs at the top; SwingConstants.TOP is 1.
 */
class CommandBarFactory$27$0
    implements DocumentPane.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(1);
    }

    final CommandBarFactory$27 owner;

    CommandBarFactory$27$0(CommandBarFactory$27 owner)
    {
        super();
        this.owner = owner;
    }
}
