package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.document.DocumentPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Tab layout action: docking and document tabs on the right, with title bars shown.
 */
final class CommandBarFactory$37 extends AbstractAction {
    private static final long serialVersionUID = -5748306323043845404L;
    final DockingManager val$dockingManager;
    final DocumentPane val$documentPane;

    CommandBarFactory$37(DockingManager dockingManager, DocumentPane documentPane) {
        this.val$dockingManager = dockingManager;
        this.val$documentPane = documentPane;
    }

    /**
     * Either pane may be null; a null one is skipped and the other is still set up.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        if (DockableBar.o == 0) {
            if (this.val$dockingManager != null) {
                this.val$dockingManager.setTabbedPaneCustomizer(new CommandBarFactory$37$1(this));
                // Title bars are shown, because the tabs are at the side.
                this.val$dockingManager.setShowTitleBar(true);
                this.val$dockingManager.setEasyTabDock(true);
            }
            DocumentPane documentPane = this.val$documentPane;
            if (DockableBar.o == 0) {
                if (documentPane == null) {
                    return;
                }
                documentPane = this.val$documentPane;
            }
            documentPane.setTabbedPaneCustomizer(new CommandBarFactory$37$0(this));
        }
    }
}
