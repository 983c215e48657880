/*
 * Checks that CommandBarFactory.updateLookAndFeel restyles command bars according to the look it
 * is given and shows the named docking frames later on the event thread. A Metal look leaves both
 * bars non-opaque, turns stretching off and makes the menu bar rearrangable. A Nimbus look makes
 * the tool bar opaque and stretched, leaves the menu bar unchanged, and gives Synth UIs to
 * components in both managers. The global look and feel is put back afterwards.
 */
package com.jidesoft.action;

import com.jidesoft.docking.DockableHolder;
import com.jidesoft.docking.DockingManager;
import org.junit.jupiter.api.Test;

import java.util.List;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JPanel;
import javax.swing.LookAndFeel;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.metal.MetalLookAndFeel;
import javax.swing.plaf.nimbus.NimbusLookAndFeel;
import javax.swing.plaf.synth.SynthButtonUI;

import static org.junit.jupiter.api.Assertions.*;

class LookAndFeelRefreshTest {
    /**
     * A frame that is both a docking and a bar holder, so updateLookAndFeel can reach both
     * managers through one object.
     */
    static class Holder extends JFrame implements DockableHolder, DockableBarHolder {
        final DockingManager dockingManager = new DockingManager();
        final DefaultDockableBarManager barManager = new DefaultDockableBarManager(this);

        public DockingManager getDockingManager() {
            return dockingManager;
        }

        public DockableBarManager getDockableBarManager() {
            return barManager;
        }
    }

    @Test
    void refreshRestylesBarsForTheLookAndReshowsFloatingFrames() throws Exception {
        // UIManager's look is global to the JVM, so it is saved here and restored in finally for
        // the tests that run next.
        LookAndFeel original = UIManager.getLookAndFeel();
        try {
            Holder holder = new Holder();
            CommandBar toolBar = new CommandBar("Tools");
            JButton button = new JButton("Run");
            toolBar.add(button);
            CommandBar menuBar = new CommandBar("Menu");
            menuBar.add(new JMenu("File"));
            holder.barManager.addDockableBar(toolBar);
            holder.barManager.addDockableBar(menuBar);
            JPanel output = new JPanel();
            output.add(new JButton("Clear"));
            // Hidden first, so the later check shows the refresh made the frame visible.
            output.setVisible(false);
            holder.dockingManager.addFrame("Output", output);
            // Cleared so that the Metal call can be seen to set it back to true.
            menuBar.setRearrangable(false);

            // Metal draws its own window decorations: a decorated look
            CommandBarFactory.updateLookAndFeel(holder, new MetalLookAndFeel(), List.of("Missing", "Output"));
            assertFalse(toolBar.isOpaque());
            assertFalse(toolBar.stretch);
            assertFalse(menuBar.isOpaque());
            assertTrue(menuBar.isRearrangable());
            // An empty invokeAndWait waits until the event tasks queued by updateLookAndFeel,
            // which show the frames, have run.
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(output.isVisible());

            // Cleared again to show that the Nimbus call leaves it false.
            menuBar.setRearrangable(false);
            CommandBarFactory.updateLookAndFeel(holder, new NimbusLookAndFeel(), null);
            SwingUtilities.invokeAndWait(() -> { });
            assertTrue(toolBar.isOpaque());
            assertTrue(toolBar.stretch);
            assertFalse(menuBar.isOpaque());
            assertFalse(menuBar.isRearrangable());
            // both managers were refreshed, though neither the bar nor the frame is in the holder's tree
            assertInstanceOf(SynthButtonUI.class, button.getUI());
            assertInstanceOf(SynthButtonUI.class, ((JButton) output.getComponent(0)).getUI());
            new CommandBarFactory.ShowFloatingFramesTask(null, holder).run(); // a null list shows nothing
        }
        finally {
            UIManager.setLookAndFeel(original);
        }
    }
}
