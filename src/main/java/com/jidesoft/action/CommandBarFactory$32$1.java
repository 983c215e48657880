/*
 * Document-pane customizer installed by the CommandBarFactory$32 action; customize changes only
 * the tab placement and leaves other settings of the given tab pane as it found them.
 */
package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

import javax.swing.SwingConstants;

/**
 * Places document tabs at the top.
 */
class CommandBarFactory$32$1
    implements DocumentPane.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(SwingConstants.TOP);
    }

    final CommandBarFactory$32 owner;

    CommandBarFactory$32$1(CommandBarFactory$32 owner)
    {
        super();
        this.owner = owner;
    }
}
