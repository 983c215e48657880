/*
 * Action that sets a docking customizer, with title bars hidden and easy tab docking on, then
 * places document tabs at the bottom. Each trigger builds new customizer objects and ignores the
 * event passed in.
 */
package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.document.DocumentPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

final class CommandBarFactory$31 extends AbstractAction
{

    CommandBarFactory$31(DockingManager dockingmanager, DocumentPane documentpane)
    {
        dockingManager = dockingmanager;
        documentPane = documentpane;
    }

    public void actionPerformed(ActionEvent actionevent)
    {
        // The two targets are checked separately, so a null manager or pane is skipped and the
        // other is still configured.
        if(dockingManager != null)
        {
            dockingManager.setTabbedPaneCustomizer(new CommandBarFactory$31$0(this));
            dockingManager.setShowTitleBar(false);
            dockingManager.setEasyTabDock(true);
        }
        if(documentPane != null)
            documentPane.setTabbedPaneCustomizer(new CommandBarFactory$31$1(this));
    }

    final DockingManager dockingManager;
    final DocumentPane documentPane;
}
