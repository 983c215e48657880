package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Places document tabs at the bottom; SwingConstants.BOTTOM is 3.
 */
class CommandBarFactory$31$1
    implements DocumentPane.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(3);
    }

    final CommandBarFactory$31 owner;

    CommandBarFactory$31$1(CommandBarFactory$31 owner)
    {
        super();
        this.owner = owner;
    }
}
