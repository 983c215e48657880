package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.document.DocumentPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Tab layout action: docking tabs on top without title bars, document tabs on top.
 */
final class CommandBarFactory$34 extends AbstractAction {
    private static final long serialVersionUID = 4135078754055558874L;
    final DockingManager val$dockingManager;
    final DocumentPane val$documentPane;

    CommandBarFactory$34(DockingManager dockingManager, DocumentPane documentPane) {
        this.val$dockingManager = dockingManager;
        this.val$documentPane = documentPane;
    }

    /**
     * Either pane may be null; a null one is skipped and the other is still set up.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        if (DockableBar.o == 0) {
            if (this.val$dockingManager != null) {
                this.val$dockingManager.setTabbedPaneCustomizer(new CommandBarFactory$34$0(this));
                // Title bars are hidden here, unlike the other top-tab layouts.
                this.val$dockingManager.setShowTitleBar(false);
                this.val$dockingManager.setEasyTabDock(true);
            }
            DocumentPane documentPane = this.val$documentPane;
            if (DockableBar.o == 0) {
                if (documentPane == null) {
                    return;
                }
                documentPane = this.val$documentPane;
            }
            documentPane.setTabbedPaneCustomizer(new CommandBarFactory$34$1(this));
        }
    }
}
