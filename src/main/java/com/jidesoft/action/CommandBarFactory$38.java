package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.document.DocumentPane;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

/**
 * Mixed layout: docking tabs on top without title bars, document tabs at the bottom.
 */
final class CommandBarFactory$38 extends AbstractAction {
    private static final long serialVersionUID = -2469596780235715617L;
    final DockingManager val$dockingManager;
    final DocumentPane val$documentPane;

    CommandBarFactory$38(DockingManager dockingManager, DocumentPane documentPane) {
        this.val$dockingManager = dockingManager;
        this.val$documentPane = documentPane;
    }

    /**
     * Either pane may be null; a null one is skipped and the other is still set up.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        if (DockableBar.o == 0) {
            if (this.val$dockingManager != null) {
                this.val$dockingManager.setTabbedPaneCustomizer(new CommandBarFactory$38$1(this));
                this.val$dockingManager.setShowTitleBar(false);
                this.val$dockingManager.setEasyTabDock(true);
            }
        }
        if (this.val$documentPane != null) {
            this.val$documentPane.setTabbedPaneCustomizer(new CommandBarFactory$38$0(this));
        }
    }
}
