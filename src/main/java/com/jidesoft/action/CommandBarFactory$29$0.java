/*
 * Document-pane customizer installed by the CommandBarFactory$29 action; customize changes only
 * the tab placement and leaves other settings of the given tab pane as it found them.
 */
package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

import javax.swing.SwingConstants;

/**
 * Places document tabs on the left.
 */
class CommandBarFactory$29$0
    implements DocumentPane.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(SwingConstants.LEFT);
    }

    final CommandBarFactory$29 owner;

    CommandBarFactory$29$0(CommandBarFactory$29 owner)
    {
        super();
        this.owner = owner;
    }
}
