/*
 * Document-pane customizer installed by the CommandBarFactory$31 action; customize changes only
 * the tab placement and leaves other settings of the given tab pane as it found them.
 */
package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

import javax.swing.SwingConstants;

/**
 * Places document tabs at the bottom.
 */
class CommandBarFactory$31$1
    implements DocumentPane.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(SwingConstants.BOTTOM);
    }

    final CommandBarFactory$31 owner;

    CommandBarFactory$31$1(CommandBarFactory$31 owner)
    {
        super();
        this.owner = owner;
    }
}
