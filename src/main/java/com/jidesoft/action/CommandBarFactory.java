/*
 * Switches the look and feel of a running window tree and builds six actions that rearrange tabs.
 * updateLookAndFeel installs the new look, then walks the container with HolderRefreshHandler so
 * docking holders and bar holders refresh their UI and restyle their bars, then queues
 * ShowFloatingFramesTask to reshow named frames on the event thread. Each tab-layout action holds
 * the DockingManager and DocumentPane it was built with. When performed, it installs a new pair of
 * nested customizers, one for each target, whose customize methods set tab placement on a
 * JideTabbedPane. A null manager or pane makes an action skip that target.
 */
package com.jidesoft.action;

import com.jidesoft.docking.DockableHolder;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.document.DocumentPane;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.LookAndFeel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Creates and hands out the command-bar parts: the look-and-feel switch and the tab-layout actions.
 */
public class CommandBarFactory {
    /**
     * Switches to the look and feel, refreshes and restyles the holders under the container, then
     * reshows the named floating frames (a list of String).
     */
    public static void updateLookAndFeel(Container container, LookAndFeel lookAndFeel, List floatingFrames) throws UnsupportedLookAndFeelException {
        // The look is installed before the walk so the delegates the refresh takes from UIManager,
        // and the decorated check in HolderRefreshHandler, both see the new look; if this throws,
        // no holder is touched and no frame is reshown.
        UIManager.setLookAndFeel(lookAndFeel);
        JideSwingUtilities.walk(container, new HolderRefreshHandler());
        // invokeLater runs the reshow on the event thread after events already queued, so it
        // follows the refresh done above.
        SwingUtilities.invokeLater(new ShowFloatingFramesTask(floatingFrames, container));
    }

    /**
     * The six tab layouts: all top, all bottom, all left, all right, docking top with document
     * bottom, docking bottom with document top.
     */
    public static Action[] createTabLayoutActions(DockingManager dockingManager, DocumentPane documentPane) {
        // Every call builds six new actions that share the two given references; none gets a name,
        // icon or key here, so they carry no text of their own.
        return new Action[]{new AllTopTabsAction(dockingManager, documentPane), new AllBottomTabsAction(dockingManager, documentPane),
                new AllLeftTabsAction(dockingManager, documentPane), new AllRightTabsAction(dockingManager, documentPane),
                new DockingTopDocumentBottomAction(dockingManager, documentPane), new DockingBottomDocumentTopAction(dockingManager, documentPane)};
    }

    /**
     * Walk handler that selects holders and, for bar holders, restyles every bar to match whether
     * the current look and feel is decorated.
     */
    static final class HolderRefreshHandler implements JideSwingUtilities.Handler {
        HolderRefreshHandler() {
        }

        /**
         * With DockableBar.o at zero, this accepts a DockableHolder or a DockableBarHolder and
         * rejects anything else, such as a plain JPanel.
         */
        public boolean condition(Component component) {
            int i = DockableBar.o;
            boolean z = component instanceof DockableHolder;
            if (i == 0) {
                if (z) {
                    return true;
                }
                z = component instanceof DockableBarHolder;
                if (i == 0) {
                    if (z) {
                        return true;
                    }
                    return false;
                }
            }
            return z;
        }

        /**
         * Refreshes a DockableHolder's docking manager, then for a DockableBarHolder refreshes the
         * bar manager and restyles each bar by name; a component of both kinds gets both
         * refreshes.
         */
        public void action(Component component) {
            int i = DockableBar.o;
            boolean z = component instanceof DockableHolder;
            if (i == 0) {
                if (z) {
                    ((DockableHolder) component).getDockingManager().updateComponentTreeUI();
                }
                z = component instanceof DockableBarHolder;
            }
            // A component that is only a DockableHolder stops here, after its docking manager
            // refresh.
            if (!z) {
                return;
            }
            ((DockableBarHolder) component).getDockableBarManager().updateComponentTreeUI();
            Iterator it = ((DockableBarHolder) component).getDockableBarManager().getAllDockableBarNames().iterator();
            // Read once before the loop, so all bars of this holder are styled for the same look.
            boolean isCurrentLnfDecorated = LookAndFeelFactory.isCurrentLnfDecorated();
            while (true) {
                if (!it.hasNext()) {
                    return;
                }
                DockableBar dockableBar = ((DockableBarHolder) component).getDockableBarManager().getDockableBar((String) it.next());
                // Under a decorated look the branch below styles the bar and continues, so this
                // variable is only tested after it holds the bar's own menu-bar flag.
                boolean isMenuBar = isCurrentLnfDecorated;
                if (i == 0) {
                    // decorated look and feels: bars turn transparent; toolbars stop stretching but
                    // still paint their background, menu bars leave theirs to the look
                    if (isCurrentLnfDecorated) {
                        if (!dockableBar.isMenuBar()) {
                            dockableBar.setOpaque(false);
                            dockableBar.setStretch(false);
                            dockableBar.setPaintBackground(true);
                        } else {
                            dockableBar.setOpaque(false);
                            dockableBar.setPaintBackground(false);
                            // Decorated looks force menu bars to be rearrangable; toolbars keep
                            // their rearrangable setting.
                            dockableBar.setRearrangable(true);
                        }
                        // Skips the plain styling below, so nothing set in this branch is turned
                        // back.
                        continue;
                    }
                    isMenuBar = dockableBar.isMenuBar();
                }
                // Plain look: a toolbar becomes opaque and stretched with its background painted;
                // a menu bar stays transparent yet paints its background.
                if (!isMenuBar) {
                    dockableBar.setOpaque(true);
                    dockableBar.setStretch(true);
                    dockableBar.setPaintBackground(true);
                } else {
                    dockableBar.setOpaque(false);
                    dockableBar.setPaintBackground(true);
                    // Writes back the bar's current value, so a menu bar made rearrangable under a
                    // decorated look stays rearrangable after switching to a plain one.
                    dockableBar.setRearrangable(dockableBar.isRearrangable());
                }
                if (i != 0) {
                    return;
                }
            }
        }

        /**
         * Left empty; all work for a holder is done in action.
         */
        public void postAction(Component component) {
        }
    }

    /**
     * Reshows floating docking frames by name once queued by updateLookAndFeel; it keeps the list
     * and container until it runs.
     */
    static final class ShowFloatingFramesTask implements Runnable {
        /**
         * Names of frames as String; null or empty makes run return without effect.
         */
        final List floatingFrames;
        final Container container;

        ShowFloatingFramesTask(List list, Container container) {
            this.floatingFrames = list;
            this.container = container;
        }

        @Override
        public void run() {
            // Returns early for a null or empty list, or when the container is not a
            // DockableHolder, since only such a holder here supplies a DockingManager to show
            // frames with.
            if (DockableBar.o == 0) {
                if (this.floatingFrames == null) {
                    return;
                }
                if (this.floatingFrames.size() <= 0) {
                    return;
                }
                Container container = this.container;
                if (DockableBar.o == 0) {
                    if (!(container instanceof DockableHolder)) {
                        return;
                    }
                    container = this.container;
                }
                DockingManager dockingManager = ((DockableHolder) container).getDockingManager();
                Iterator it = this.floatingFrames.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        return;
                    }
                    // Names are shown in list order; a name listed twice is passed to showFrame
                    // twice.
                    dockingManager.showFrame((String) it.next());
                    if (DockableBar.o != 0) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * All-top layout: docking and document tabs on top, with docking title bars hidden. Each of
     * the six actions turns on easy tab docking.
     */
    static final class AllTopTabsAction extends AbstractAction {
        private static final long serialVersionUID = 4135078754055558874L;
        final DockingManager dockingManager;
        final DocumentPane documentPane;

        AllTopTabsAction(DockingManager dockingManager, DocumentPane documentPane) {
            this.dockingManager = dockingManager;
            this.documentPane = documentPane;
        }

        /**
         * With DockableBar.o at zero, the docking manager gets its customizer first and the
         * document pane second; a null manager skips only its part, while a null pane ends the
         * method. Each call installs new customizer objects.
         */
        public void actionPerformed(ActionEvent actionEvent) {
            if (DockableBar.o == 0) {
                if (this.dockingManager != null) {
                    this.dockingManager.setTabbedPaneCustomizer(new DockingTabsCustomizer(this));
                    // Title bars are hidden in exactly the two layouts with docking tabs on top,
                    // this one and DockingTopDocumentBottomAction; the other four show them.
                    this.dockingManager.setShowTitleBar(false);
                    this.dockingManager.setEasyTabDock(true);
                }
                DocumentPane documentPane = this.documentPane;
                if (DockableBar.o == 0) {
                    if (documentPane == null) {
                        return;
                    }
                    documentPane = this.documentPane;
                }
                documentPane.setTabbedPaneCustomizer(new DocumentTabsCustomizer(this));
            }
        }

        static class DockingTabsCustomizer implements DockingManager.TabbedPaneCustomizer {
            final AllTopTabsAction action;

            DockingTabsCustomizer(AllTopTabsAction action) {
                this.action = action;
            }

            /**
             * Every docking customizer here also turns off one-tab hiding, so a pane with a single
             * tab still shows its strip; the document customizers only set placement.
             */
            public void customize(JideTabbedPane jideTabbedPane) {
                jideTabbedPane.setTabPlacement(SwingConstants.TOP);
                jideTabbedPane.setHideOneTab(false);
            }
        }

        /**
         * Document tabs on top; one-tab hiding is left as the pane has it.
         */
        static class DocumentTabsCustomizer implements DocumentPane.TabbedPaneCustomizer {
            final AllTopTabsAction action;

            DocumentTabsCustomizer(AllTopTabsAction action) {
                this.action = action;
            }

            public void customize(JideTabbedPane jideTabbedPane) {
                jideTabbedPane.setTabPlacement(SwingConstants.TOP);
            }
        }
    }

    /**
     * All-bottom layout: docking and document tabs at the bottom, with docking title bars shown.
     */
    static final class AllBottomTabsAction extends AbstractAction {
        private static final long serialVersionUID = 6847790109101126330L;
        final DockingManager dockingManager;
        final DocumentPane documentPane;

        AllBottomTabsAction(DockingManager dockingManager, DocumentPane documentPane) {
            this.dockingManager = dockingManager;
            this.documentPane = documentPane;
        }

        /**
         * Same order and null handling as AllTopTabsAction; only the title-bar setting and the
         * placements differ.
         */
        public void actionPerformed(ActionEvent actionEvent) {
            if (DockableBar.o == 0) {
                if (this.dockingManager != null) {
                    this.dockingManager.setTabbedPaneCustomizer(new DockingTabsCustomizer(this));
                    this.dockingManager.setShowTitleBar(true);
                    this.dockingManager.setEasyTabDock(true);
                }
                DocumentPane documentPane = this.documentPane;
                if (DockableBar.o == 0) {
                    if (documentPane == null) {
                        return;
                    }
                    documentPane = this.documentPane;
                }
                documentPane.setTabbedPaneCustomizer(new DocumentTabsCustomizer(this));
            }
        }

        static class DocumentTabsCustomizer implements DocumentPane.TabbedPaneCustomizer {
            final AllBottomTabsAction action;

            DocumentTabsCustomizer(AllBottomTabsAction action) {
                this.action = action;
            }

            /**
             * Bottom placement, to match the docking customizer below.
             */
            public void customize(JideTabbedPane jideTabbedPane) {
                jideTabbedPane.setTabPlacement(SwingConstants.BOTTOM);
            }
        }

        static class DockingTabsCustomizer implements DockingManager.TabbedPaneCustomizer {
            final AllBottomTabsAction action;

            DockingTabsCustomizer(AllBottomTabsAction action) {
                this.action = action;
            }

            /**
             * Bottom placement; the strip stays shown for a single tab.
             */
            public void customize(JideTabbedPane jideTabbedPane) {
                jideTabbedPane.setTabPlacement(SwingConstants.BOTTOM);
                jideTabbedPane.setHideOneTab(false);
            }
        }
    }

    /**
     * All-left layout: both tab sets along the left edge, with docking title bars shown.
     */
    static final class AllLeftTabsAction extends AbstractAction {
        private static final long serialVersionUID = -1104897090152965257L;
        final DockingManager dockingManager;
        final DocumentPane documentPane;

        AllLeftTabsAction(DockingManager dockingManager, DocumentPane documentPane) {
            this.dockingManager = dockingManager;
            this.documentPane = documentPane;
        }

        /**
         * Same steps as the other whole-layout actions, with LEFT placement in both customizers.
         */
        public void actionPerformed(ActionEvent actionEvent) {
            if (DockableBar.o == 0) {
                if (this.dockingManager != null) {
                    this.dockingManager.setTabbedPaneCustomizer(new DockingTabsCustomizer(this));
                    this.dockingManager.setShowTitleBar(true);
                    this.dockingManager.setEasyTabDock(true);
                }
                DocumentPane documentPane = this.documentPane;
                if (DockableBar.o == 0) {
                    if (documentPane == null) {
                        return;
                    }
                    documentPane = this.documentPane;
                }
                documentPane.setTabbedPaneCustomizer(new DocumentTabsCustomizer(this));
            }
        }

        static class DockingTabsCustomizer implements DockingManager.TabbedPaneCustomizer {
            final AllLeftTabsAction action;

            DockingTabsCustomizer(AllLeftTabsAction action) {
                this.action = action;
            }

            /**
             * LEFT puts the docking strip along the left edge of each tabbed pane.
             */
            public void customize(JideTabbedPane jideTabbedPane) {
                jideTabbedPane.setTabPlacement(SwingConstants.LEFT);
                jideTabbedPane.setHideOneTab(false);
            }
        }

        static class DocumentTabsCustomizer implements DocumentPane.TabbedPaneCustomizer {
            final AllLeftTabsAction action;

            DocumentTabsCustomizer(AllLeftTabsAction action) {
                this.action = action;
            }

            /**
             * Document tabs on the left too; placement only.
             */
            public void customize(JideTabbedPane jideTabbedPane) {
                jideTabbedPane.setTabPlacement(SwingConstants.LEFT);
            }
        }
    }

    /**
     * All-right layout: both tab sets along the right edge, with docking title bars shown.
     */
    static final class AllRightTabsAction extends AbstractAction {
        private static final long serialVersionUID = -5748306323043845404L;
        final DockingManager dockingManager;
        final DocumentPane documentPane;

        AllRightTabsAction(DockingManager dockingManager, DocumentPane documentPane) {
            this.dockingManager = dockingManager;
            this.documentPane = documentPane;
        }

        /**
         * Docking part first, document part second, each skipped when its target is null.
         */
        public void actionPerformed(ActionEvent actionEvent) {
            if (DockableBar.o == 0) {
                if (this.dockingManager != null) {
                    this.dockingManager.setTabbedPaneCustomizer(new DockingTabsCustomizer(this));
                    this.dockingManager.setShowTitleBar(true);
                    this.dockingManager.setEasyTabDock(true);
                }
                DocumentPane documentPane = this.documentPane;
                if (DockableBar.o == 0) {
                    if (documentPane == null) {
                        return;
                    }
                    documentPane = this.documentPane;
                }
                documentPane.setTabbedPaneCustomizer(new DocumentTabsCustomizer(this));
            }
        }

        static class DocumentTabsCustomizer implements DocumentPane.TabbedPaneCustomizer {
            final AllRightTabsAction action;

            DocumentTabsCustomizer(AllRightTabsAction action) {
                this.action = action;
            }

            /**
             * Right placement for documents, matching the docking customizer below.
             */
            public void customize(JideTabbedPane jideTabbedPane) {
                jideTabbedPane.setTabPlacement(SwingConstants.RIGHT);
            }
        }

        static class DockingTabsCustomizer implements DockingManager.TabbedPaneCustomizer {
            final AllRightTabsAction action;

            DockingTabsCustomizer(AllRightTabsAction action) {
                this.action = action;
            }

            /**
             * Right placement, with one-tab hiding off as in every docking customizer here.
             */
            public void customize(JideTabbedPane jideTabbedPane) {
                jideTabbedPane.setTabPlacement(SwingConstants.RIGHT);
                jideTabbedPane.setHideOneTab(false);
            }
        }
    }

    /**
     * Mixed layout: docking tabs on top with title bars hidden, document tabs at the bottom.
     */
    static final class DockingTopDocumentBottomAction extends AbstractAction {
        private static final long serialVersionUID = -2469596780235715617L;
        final DockingManager dockingManager;
        final DocumentPane documentPane;

        DockingTopDocumentBottomAction(DockingManager dockingManager, DocumentPane documentPane) {
            this.dockingManager = dockingManager;
            this.documentPane = documentPane;
        }

        /**
         * Unlike the four whole-layout actions, the document step sits outside the DockableBar.o
         * test, so a non-null pane gets its customizer whatever that value is.
         */
        public void actionPerformed(ActionEvent actionEvent) {
            if (DockableBar.o == 0) {
                if (this.dockingManager != null) {
                    this.dockingManager.setTabbedPaneCustomizer(new DockingTabsCustomizer(this));
                    // Hidden, as in the other layout with docking tabs on top.
                    this.dockingManager.setShowTitleBar(false);
                    this.dockingManager.setEasyTabDock(true);
                }
            }
            if (this.documentPane != null) {
                this.documentPane.setTabbedPaneCustomizer(new DocumentTabsCustomizer(this));
            }
        }

        static class DocumentTabsCustomizer implements DocumentPane.TabbedPaneCustomizer {
            final DockingTopDocumentBottomAction action;

            DocumentTabsCustomizer(DockingTopDocumentBottomAction action) {
                this.action = action;
            }

            public void customize(JideTabbedPane jideTabbedPane) {
                // Documents go at the bottom, opposite the docking tabs.
                jideTabbedPane.setTabPlacement(SwingConstants.BOTTOM);
            }
        }

        static class DockingTabsCustomizer implements DockingManager.TabbedPaneCustomizer {
            final DockingTopDocumentBottomAction action;

            DockingTabsCustomizer(DockingTopDocumentBottomAction action) {
                this.action = action;
            }

            public void customize(JideTabbedPane jideTabbedPane) {
                // Docking tabs on top; the strip stays shown for a single tab.
                jideTabbedPane.setTabPlacement(SwingConstants.TOP);
                jideTabbedPane.setHideOneTab(false);
            }
        }
    }

    /**
     * Mixed layout: docking tabs at the bottom with title bars shown, document tabs on top.
     */
    static final class DockingBottomDocumentTopAction extends AbstractAction {
        private static final long serialVersionUID = 6013309586801799467L;
        final DockingManager dockingManager;
        final DocumentPane documentPane;

        DockingBottomDocumentTopAction(DockingManager dockingManager, DocumentPane documentPane) {
            this.dockingManager = dockingManager;
            this.documentPane = documentPane;
        }

        /**
         * Built like DockingTopDocumentBottomAction: the docking step depends on DockableBar.o,
         * the document step only on the pane being non-null.
         */
        public void actionPerformed(ActionEvent actionEvent) {
            if (DockableBar.o == 0) {
                if (this.dockingManager != null) {
                    this.dockingManager.setTabbedPaneCustomizer(new DockingTabsCustomizer(this));
                    this.dockingManager.setShowTitleBar(true);
                    this.dockingManager.setEasyTabDock(true);
                }
            }
            if (this.documentPane != null) {
                this.documentPane.setTabbedPaneCustomizer(new DocumentTabsCustomizer(this));
            }
        }

        static class DocumentTabsCustomizer implements DocumentPane.TabbedPaneCustomizer {
            final DockingBottomDocumentTopAction action;

            DocumentTabsCustomizer(DockingBottomDocumentTopAction action) {
                this.action = action;
            }

            public void customize(JideTabbedPane jideTabbedPane) {
                // Documents go on top, opposite the docking tabs.
                jideTabbedPane.setTabPlacement(SwingConstants.TOP);
            }
        }

        static class DockingTabsCustomizer implements DockingManager.TabbedPaneCustomizer {
            final DockingBottomDocumentTopAction action;

            DockingTabsCustomizer(DockingBottomDocumentTopAction action) {
                this.action = action;
            }

            public void customize(JideTabbedPane jideTabbedPane) {
                // Docking tabs at the bottom, with one-tab hiding off.
                jideTabbedPane.setTabPlacement(SwingConstants.BOTTOM);
                jideTabbedPane.setHideOneTab(false);
            }
        }
    }
}
