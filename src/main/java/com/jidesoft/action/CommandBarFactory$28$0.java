/*
 * Document-pane tab customizer that only moves the tab strip to the bottom and leaves one-tab
 * hiding as the pane has it.
 */
package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

import javax.swing.SwingConstants;

/**
 * Places document tabs at the bottom.
 */
class CommandBarFactory$28$0
    implements DocumentPane.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(SwingConstants.BOTTOM);
    }

    final CommandBarFactory$28 owner;

    CommandBarFactory$28$0(CommandBarFactory$28 owner)
    {
        super();
        this.owner = owner;
    }
}
