package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Places document tabs on the right; SwingConstants.RIGHT is 4.
 */
class CommandBarFactory$30$0
    implements DocumentPane.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(4);
    }

    final CommandBarFactory$30 owner;

    CommandBarFactory$30$0(CommandBarFactory$30 owner)
    {
        super();
        this.owner = owner;
    }
}
