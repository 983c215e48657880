package com.jidesoft.action;

import com.jidesoft.docking.DockingManager;
import com.jidesoft.document.DocumentPane;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Container;
import java.util.List;

import javax.swing.Action;
import javax.swing.LookAndFeel;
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
        UIManager.setLookAndFeel(lookAndFeel);
        JideSwingUtilities.walk(container, new CommandBarFactory$0());
        SwingUtilities.invokeLater(new CommandBarFactory$1(floatingFrames, container));
    }

    /**
     * The six tab layouts: all top, all bottom, all left, all right, docking top with document
     * bottom, docking bottom with document top.
     */
    public static Action[] createTabLayoutActions(DockingManager dockingManager, DocumentPane documentPane) {
        return new Action[]{new CommandBarFactory$34(dockingManager, documentPane), new CommandBarFactory$35(dockingManager, documentPane),
                new CommandBarFactory$36(dockingManager, documentPane), new CommandBarFactory$37(dockingManager, documentPane),
                new CommandBarFactory$38(dockingManager, documentPane), new CommandBarFactory$39(dockingManager, documentPane)};
    }
}
