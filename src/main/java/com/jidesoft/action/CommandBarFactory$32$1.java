package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Places document tabs at the top; SwingConstants.TOP is 1.
 */
class CommandBarFactory$32$1
    implements DocumentPane.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(1);
    }

    final CommandBarFactory$32 owner;

    CommandBarFactory$32$1(CommandBarFactory$32 owner)
    {
        super();
        this.owner = owner;
    }
}
