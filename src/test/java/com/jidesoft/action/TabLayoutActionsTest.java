/*
 * For each of six tab layouts, runs the action from createTabLayoutActions and the one from
 * older() against a new DockingManager and DocumentPane. It checks tab placement, title bars,
 * hide-one-tab, easy tab dock and the document pane's placement against LAYOUTS. A second test
 * passes a null manager or pane and checks that the other one is still set.
 */
package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideTabbedPane;
import org.junit.jupiter.api.Test;

import javax.swing.Action;

import static org.junit.jupiter.api.Assertions.*;

class TabLayoutActionsTest {
    // docking placement, docking title bars, document placement (1 top, 2 left, 3 bottom, 4 right)
    static final int[][] LAYOUTS = {{1, 0, 1}, {3, 1, 3}, {2, 1, 2}, {4, 1, 4}, {1, 0, 3}, {3, 1, 1}};

    // the older copies of the six layouts ($27-$32), in the same order
    static Action older(int i, DockingManager m, DocumentPane p) {
        // All six actions are built on each call and the one at index i is returned, so i must be
        // 0 to 5.
        return new Action[]{new CommandBarFactory$27(m, p), new CommandBarFactory$28(m, p), new CommandBarFactory$29(m, p),
                new CommandBarFactory$30(m, p), new CommandBarFactory$31(m, p), new CommandBarFactory$32(m, p)}[i];
    }

    @Test
    void everyLayoutSetsBothPanes() {
        for (int i = 0; i < 6; i++) {
            for (int copy = 0; copy < 2; copy++) {
                // A new manager and pane on each pass keep one action's settings from carrying
                // over to the next check.
                DockingManager dockingManager = new DockingManager();
                JideTabbedPane docked = new JideTabbedPane();
                // The tabbed pane is registered with the manager so that the action's placement
                // reaches it.
                dockingManager.addTabbedPane(docked);
                DocumentPane documentPane = new DocumentPane();
                Action action = copy == 0 ? CommandBarFactory.createTabLayoutActions(dockingManager, documentPane)[i]
                        : older(i, dockingManager, documentPane);
                // Each action is run with a null event.
                action.actionPerformed(null);
                String where = "layout " + i + (copy == 0 ? "" : " (older copy)");
                assertEquals(LAYOUTS[i][0], docked.getTabPlacement(), where);
                assertFalse(docked.isHideOneTab(), where);
                assertEquals(LAYOUTS[i][1] == 1, dockingManager.isShowTitleBar(), where);
                assertTrue(dockingManager.isEasyTabDock(), where);
                assertEquals(LAYOUTS[i][2], documentPane.getTabbedPane().getTabPlacement(), where);
            }
        }
    }

    @Test
    void nullPanesAreSkipped() {
        for (int i = 0; i < 6; i++) {
            DocumentPane documentPane = new DocumentPane();
            // With no docking manager, the action still sets the document pane's placement.
            CommandBarFactory.createTabLayoutActions(null, documentPane)[i].actionPerformed(null);
            assertEquals(LAYOUTS[i][2], documentPane.getTabbedPane().getTabPlacement());
            documentPane = new DocumentPane();
            older(i, null, documentPane).actionPerformed(null);
            assertEquals(LAYOUTS[i][2], documentPane.getTabbedPane().getTabPlacement());

            DockingManager dockingManager = new DockingManager();
            older(i, dockingManager, null).actionPerformed(null);
            // With no document pane, only the docking side can be checked, here through easy tab
            // dock.
            assertTrue(dockingManager.isEasyTabDock());
            dockingManager = new DockingManager();
            CommandBarFactory.createTabLayoutActions(dockingManager, null)[i].actionPerformed(null);
            assertTrue(dockingManager.isEasyTabDock());
        }
    }
}
