/*
 * Document-pane customizer installed by the CommandBarFactory$27 action; customize changes only
 * the tab placement and leaves other settings of the given JideTabbedPane as it found them.
 */
package com.jidesoft.action;

import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;

import javax.swing.SwingConstants;

/**
 * Places document tabs at the top.
 */
class CommandBarFactory$27$0
    implements DocumentPane.TabbedPaneCustomizer
{

    public void customize(JideTabbedPane tabbedpane)
    {
        tabbedpane.setTabPlacement(SwingConstants.TOP);
    }

    final CommandBarFactory$27 owner;

    CommandBarFactory$27$0(CommandBarFactory$27 owner)
    {
        super();
        this.owner = owner;
    }
}
