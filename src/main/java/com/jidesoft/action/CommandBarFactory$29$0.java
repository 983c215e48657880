package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

/**
 * Places document tabs on the left; SwingConstants.LEFT is 2.
 */
class CommandBarFactory$29$0
    implements DocumentPane.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(2);
    }

    final CommandBarFactory$29 owner;

    CommandBarFactory$29$0(CommandBarFactory$29 owner)
    {
        super();
        this.owner = owner;
    }
}
