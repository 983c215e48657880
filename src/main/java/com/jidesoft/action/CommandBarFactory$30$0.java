/*
 * Document-pane customizer installed by the CommandBarFactory$30 action; customize changes only
 * the tab placement and leaves other settings of the given tab pane as it found them.
 */
package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

import javax.swing.SwingConstants;

/**
 * Places document tabs on the right.
 */
class CommandBarFactory$30$0
    implements DocumentPane.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(SwingConstants.RIGHT);
    }

    final CommandBarFactory$30 owner;

    CommandBarFactory$30$0(CommandBarFactory$30 owner)
    {
        super();
        this.owner = owner;
    }
}
