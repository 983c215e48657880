/*
 * Builds a frame with five command bars, places them from their default contexts, floats one, and
 * prints each bar's side, row and start, or its floating window bounds. It then saves the layout
 * to a temporary file, moves every bar to the east, loads the file and prints again, so the first
 * and last printouts can be compared. Last it switches the look and feel through CommandBarFactory
 * with a holder of both managers, and prints the delegate, opacity and tab placements.
 */
package com.jidesoft.action;

import com.jidesoft.docking.DockableHolder;
import com.jidesoft.docking.DockingManager;
import com.jidesoft.document.DocumentPane;
import com.jidesoft.plaf.eclipse.EclipseCommandBarUI;
import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Rectangle;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;

/**
 * Docks command bars on three sides with one floating, saves the layout to a file, moves every
 * bar to the east side, loads the file back and prints where each bar is at each step.
 */
public class DockableBarLayoutExample {
    public static void main(String[] args) throws Exception {
        // Runs the example on the event dispatch thread and waits for it; a checked exception is
        // wrapped so it can leave the lambda, and System.exit then ends the process whatever
        // threads are still running.
        SwingUtilities.invokeAndWait(() -> {
            try {
                run();
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        System.exit(0);
    }

    static void run() throws Exception {
        UIManager.put("CommandBarUI", EclipseCommandBarUI.class.getName());
        JFrame frame = new JFrame("Dockable bars");
        frame.getContentPane().add(new JTextArea(10, 30), BorderLayout.CENTER);
        DefaultDockableBarManager manager = new DefaultDockableBarManager(frame);
        String[] keys = {"File", "Edit", "Tools", "Status", "Search"};
        // Parallel to keys: File, Edit and Search start on the north side, Tools on the west,
        // Status on the south.
        int[] sides = {SwingConstants.NORTH, SwingConstants.NORTH, SwingConstants.WEST, SwingConstants.SOUTH, SwingConstants.NORTH};
        for (int i = 0; i < keys.length; i++) {
            CommandBar bar = new CommandBar(keys[i]);
            bar.add(new JButton(keys[i]));
            manager.addDockableBar(bar);
            manager.getDockableBarContextOf(keys[i]).setInitSide(sides[i]);
            // Only Edit (i == 1) gets row 1, so on the north side File and Search share row 0 and
            // Edit sits in the row after it.
            manager.getDockableBarContextOf(keys[i]).setInitIndex(i == 1 ? 1 : 0);
        }
        manager.resetToDefault();
        // The context setters only store fields, so Search is floated by writing its mode and
        // bounds and then calling updateDockableBar to apply them.
        manager.getDockableBarContextOf("Search").setCurrentMode(DockableBarContext.STATE_FLOATING);
        manager.getDockableBarContextOf("Search").setUndockedBounds(new Rectangle(200, 150, 120, 60));
        manager.updateDockableBar(manager.getDockableBar("Search"));
        frame.setBounds(20, 20, 500, 300);
        frame.setVisible(true);
        print("Docked and floating", manager);

        File file = File.createTempFile("layout", ".xml");
        file.deleteOnExit();
        DockableBarPersistenceUtils.save(manager, file.getPath());
        System.out.println("Saved to " + file);

        for (String key : manager.getAllDockableBarNames()) {
            manager.getDockableBarContextOf(key).setCurrentMode(DockableBarContext.STATE_HORI_DOCKED);
            // Mode and side are set separately; each bar is recorded as horizontally docked on the
            // east side, which the side container lays out as vertical rows.
            manager.getDockableBarContextOf(key).setCurrentDockSide(SwingConstants.EAST);
            manager.updateDockableBar(manager.getDockableBar(key));
        }
        print("Moved to the east", manager);

        // Reads the file written before the move, so this printout can be set against the first
        // one.
        DockableBarPersistenceUtils.load(manager, file.getPath());
        print("Loaded back", manager);

        // Switch the look and feel through the command-bar factory (from a holder of both managers;
        // no floating frames to reshow), then put docking tabs on top and document tabs at the bottom.
        DockingManager dockingManager = new DockingManager();
        JideTabbedPane docked = new JideTabbedPane();
        dockingManager.addTabbedPane(docked);
        DocumentPane documentPane = new DocumentPane();
        class Holder extends JPanel implements DockableHolder, DockableBarHolder {
            public DockingManager getDockingManager() {
                return dockingManager;
            }

            public DockableBarManager getDockableBarManager() {
                return manager;
            }
        }
        Holder holder = new Holder();
        holder.add(docked);
        holder.add(documentPane);
        frame.getContentPane().add(holder, BorderLayout.CENTER);
        CommandBar fileBar = (CommandBar) manager.getDockableBar("File");
        // Kept to print next to the delegate the bar has after the switch.
        Object before = fileBar.getUI();
        CommandBarFactory.updateLookAndFeel(frame, new NimbusLookAndFeel(), null);
        System.out.println("Bar File delegate " + before + ", after the switch " + fileBar.getUI());
        CommandBarFactory.createTabLayoutActions(dockingManager, documentPane)[4].actionPerformed(null);
        System.out.println("Look and feel " + UIManager.getLookAndFeel().getName() + ": bar File opaque " + manager.getDockableBar("File").isOpaque()
                + ", docking tabs at " + docked.getTabPlacement() + " with title bars " + dockingManager.isShowTitleBar()
                + ", document tabs at " + documentPane.getTabbedPane().getTabPlacement());
        frame.dispose();
    }

    static void print(String title, DefaultDockableBarManager manager) {
        System.out.println(title + ":");
        for (String key : manager.getAllDockableBarNames()) {
            Container parent = manager.getDockableBar(key).getParent();
            // Defaults to the bounds of the bar's window and is replaced when the parent is a side
            // container; for a docked bar the frame's bounds are computed but not printed.
            String where = "floating at " + SwingUtilities.getWindowAncestor(parent).getBounds();
            if (parent instanceof DockableBarContainer) {
                DockableBarListGroup rows = ((DockableBarContainer) parent).getDockableBarList();
                for (DockableBarList row : rows) {
                    for (DockableBarItem item : row) {
                        // Matched by identity; the side prints as its SwingConstants value, for
                        // example 4 for EAST, and the row as its index in the container's list.
                        if (item.getComponent() == manager.getDockableBar(key)) {
                            where = "side " + ((DockableBarContainer) parent).getSide() + ", row " + rows.indexOf(row) + ", start " + item.getStart();
                        }
                    }
                }
            }
            System.out.println("  " + key + ": " + where);
        }
    }
}
