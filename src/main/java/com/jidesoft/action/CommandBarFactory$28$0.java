package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Places document tabs at the bottom; SwingConstants.BOTTOM is 3.
 */
class CommandBarFactory$28$0
    implements DocumentPane.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(3);
    }

    final CommandBarFactory$28 owner;

    CommandBarFactory$28$0(CommandBarFactory$28 owner)
    {
        super();
        this.owner = owner;
    }
}
