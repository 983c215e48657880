package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.document.DocumentPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Mixed layout: docking tabs at the bottom with title bars, document tabs on top.
 */
final class CommandBarFactory$39 extends AbstractAction {
    private static final long serialVersionUID = 6013309586801799467L;
    final DockingManager val$dockingManager;
    final DocumentPane val$documentPane;

    CommandBarFactory$39(DockingManager dockingManager, DocumentPane documentPane) {
        this.val$dockingManager = dockingManager;
        this.val$documentPane = documentPane;
    }

    /**
     * Either pane may be null; a null one is skipped and the other is still set up.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        if (DockableBar.o == 0) {
            if (this.val$dockingManager != null) {
                this.val$dockingManager.setTabbedPaneCustomizer(new CommandBarFactory$39$1(this));
                this.val$dockingManager.setShowTitleBar(true);
                this.val$dockingManager.setEasyTabDock(true);
            }
        }
        if (this.val$documentPane != null) {
            this.val$documentPane.setTabbedPaneCustomizer(new CommandBarFactory$39$0(this));
        }
    }
}
