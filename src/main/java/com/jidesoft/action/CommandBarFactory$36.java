package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.document.DocumentPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Tab layout action: docking and document tabs on the left, with title bars shown.
 */
final class CommandBarFactory$36 extends AbstractAction {
    private static final long serialVersionUID = -1104897090152965257L;
    final DockingManager val$dockingManager;
    final DocumentPane val$documentPane;

    CommandBarFactory$36(DockingManager dockingManager, DocumentPane documentPane) {
        this.val$dockingManager = dockingManager;
        this.val$documentPane = documentPane;
    }

    /**
     * Either pane may be null; a null one is skipped and the other is still set up.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        if (DockableBar.o == 0) {
            if (this.val$dockingManager != null) {
                this.val$dockingManager.setTabbedPaneCustomizer(new CommandBarFactory$36$0(this));
                this.val$dockingManager.setShowTitleBar(true);
                // Easy tab docking is turned on here, as in every tab layout action.
                this.val$dockingManager.setEasyTabDock(true);
            }
            DocumentPane documentPane = this.val$documentPane;
            if (DockableBar.o == 0) {
                if (documentPane == null) {
                    return;
                }
                documentPane = this.val$documentPane;
            }
            documentPane.setTabbedPaneCustomizer(new CommandBarFactory$36$1(this));
        }
    }
}
