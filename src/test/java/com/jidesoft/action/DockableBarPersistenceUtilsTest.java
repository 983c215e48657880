/*
 * Lays out four command bars in a frame: two docked north in different rows, one docked west with
 * a saved dock state, and one floating. layout() flattens that arrangement into a string. The
 * tests save through DockableBarPersistenceUtils, disturb the layout, load it back and compare the
 * strings. They also count the elements each callback receives, and check loading under a
 * different persistence name and with a floating bar renamed in the document. Every test body runs
 * on the event dispatch thread through onEdt, and each test calls build before using frame or
 * manager.
 */
package com.jidesoft.action;

import com.jidesoft.utils.PersistenceUtilsCallback;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import static org.junit.jupiter.api.Assertions.*;

class DockableBarPersistenceUtilsTest {
    JFrame frame;
    DefaultDockableBarManager manager;

    /**
     * Catches anything the body throws inside the Runnable and rethrows it on the calling thread,
     * so an assertion failure keeps its own type and the test fails instead of the error staying
     * on the event thread.
     */
    static void onEdt(Executable body) throws Throwable {
        Throwable[] error = new Throwable[1];
        SwingUtilities.invokeAndWait(() -> {
            try {
                body.execute();
            }
            catch (Throwable t) {
                error[0] = t;
            }
        });
        if (error[0] != null) {
            throw error[0];
        }
    }

    @AfterEach
    void close() throws Throwable {
        // Disposing frees the window that build created; this runs after each test.
        onEdt(() -> frame.dispose());
    }

    /** A in north row 0, B in north row 1 at start 30, C west with a dock state, D floating. */
    void build() {
        frame = new JFrame();
        frame.setBounds(10, 20, 400, 300);
        manager = new DefaultDockableBarManager(frame);
        for (String key : new String[]{"A", "B", "C", "D"}) {
            CommandBar bar = new CommandBar(key);
            bar.add(new JButton(key));
            manager.addDockableBar(bar);
        }
        // Index 1 puts B in the second north row when resetToDefault places the bars.
        manager.getDockableBarContextOf("B").setInitIndex(1);
        manager.getDockableBarContextOf("C").setInitSide(SwingConstants.WEST);
        manager.resetToDefault();
        // The item is replaced, not changed, so that B keeps its component but starts at 30 in
        // north row 1.
        DockableBarList row = manager.getDockableBarContainer(SwingConstants.NORTH).getDockableBarList().get(1);
        row.set(0, new DockableBarItem(row.get(0).getComponent(), 30));
        manager.getDockableBarContextOf("D").setCurrentMode(DockableBarContext.STATE_FLOATING);
        manager.getDockableBarContextOf("D").setUndockedBounds(new Rectangle(100, 120, 150, 50));
        // D's bounds and floating mode are stored on its context first, and this call applies
        // them, so D gets a floating container.
        manager.updateDockableBar(manager.getDockableBar("D"));
        DockableBarPreviousState state = new DockableBarPreviousState();
        state.row = 2;
        state.start = 5;
        state.bounds = new Rectangle(1, 2, 3, 4);
        state.childDockIds = List.of(7);
        manager.getDockableBarContextOf("C").setDockPreviousState(state);
        ((CommandBar) manager.getDockableBar("A")).setPreferredRowCount(2);
    }

    /** The frame's bounds, each side's rows of key@start, the floating windows and the contexts. */
    String layout() {
        StringBuilder s = new StringBuilder(frame.getBounds().toString());
        // Steps through 1, 3, 5 and 7, which are SwingConstants NORTH, EAST, SOUTH and WEST, so
        // all four sides are listed even when they are empty.
        for (int side = 1; side <= 7; side += 2) {
            s.append("\nside ").append(side);
            for (DockableBarList row : manager.getDockableBarContainer(side).getDockableBarList()) {
                // An empty row adds nothing, so a row is marked with " |" only when it holds bars.
                s.append(row.isEmpty() ? "" : " |");
                for (DockableBarItem item : row) {
                    s.append(' ').append(((DockableBar) item.getComponent()).getKey()).append('@').append(item.getStart());
                }
            }
        }
        for (FloatingDockableBarContainer window : manager.floatingContainers) {
            s.append("\nfloating ").append(window.getBounds()).append(((DockableBar) window.getContentPane().getComponent(0)).getKey());
        }
        // The contexts are copied into a TreeMap so they print in key order and two calls give the
        // same string.
        new TreeMap<>(manager.getDockableBarContexts()).forEach((key, c) -> {
            s.append('\n').append(key).append(" mode ").append(c.getCurrentMode()).append(" side ").append(c.getCurrentDockSide()).append(c.getUndockedBounds());
            DockableBarPreviousState p = c.getDockPreviousState();
            s.append(p == null ? "" : " dock " + p.row + "/" + p.start + p.bounds + p.childDockIds);
        });
        return s.append(" rows ").append(((CommandBar) manager.getDockableBar("A")).getPreferredRowCount()).toString();
    }

    @Test
    void layoutComesBackThroughFileStreamAndDocument() throws Throwable {
        onEdt(() -> {
            build();
            String before = layout();
            File file = File.createTempFile("layout", ".xml");
            file.deleteOnExit();
            DockableBarPersistenceUtils.save(manager, file.getPath());
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DockableBarPersistenceUtils.save(manager, out);
            // The cast picks the Save-callback overload of save, which would otherwise be
            // ambiguous for a bare null.
            Document document = DockableBarPersistenceUtils.save(manager, (PersistenceUtilsCallback.Save) null);
            for (int way = 0; way < 3; way++) {
                frame.setBounds(50, 60, 200, 100);
                manager.resetToDefault();
                manager.getDockableBarContextOf("C").setDockPreviousState(null);
                ((CommandBar) manager.getDockableBar("A")).setPreferredRowCount(1);
                // Proves the disturbance changed the string, so the equality after the load shows
                // that the load restored the layout.
                assertNotEquals(before, layout());
                if (way == 0) {
                    DockableBarPersistenceUtils.load(manager, file.getPath());
                }
                else if (way == 1) {
                    DockableBarPersistenceUtils.load(manager, new ByteArrayInputStream(out.toByteArray()));
                }
                else {
                    DockableBarPersistenceUtils.load(manager, document, null);
                }
                assertEquals(before, layout(), "way " + way);
            }
        });
    }

    @Test
    void callbacksSeeEveryElement() throws Throwable {
        onEdt(() -> {
            build();
            Map<String, Integer> saved = new TreeMap<>();
            Map<String, Integer> loaded = new TreeMap<>();
            // Each callback counts the tag of every element it is given.
            Document document = DockableBarPersistenceUtils.save(manager, (d, e, o) -> saved.merge(e.getTagName(), 1, Integer::sum));
            DockableBarPersistenceUtils.load(manager, document, (d, e, o) -> loaded.merge(e.getTagName(), 1, Integer::sum));
            // two side containers (north, west), four bars and contexts, C's dock state
            Map<String, Integer> expected = new TreeMap<>(Map.of("DockableBarManager", 1, "DockableBarContext", 4,
                    "DockableBarPreviousState", 1, "DockableBarContainer", 2, "DockableBar", 4));
            assertEquals(expected, saved);
            // The load callback also sees the floating container, while the save callback does
            // not.
            expected.put("FloatingBarContainer", 1);
            assertEquals(expected, loaded);
        });
    }

    @Test
    void documentOfAnotherManagerResetsToDefault() throws Throwable {
        onEdt(() -> {
            build();
            Document document = DockableBarPersistenceUtils.save(manager, (PersistenceUtilsCallback.Save) null);
            // With a new name the saved document no longer matches this manager.
            manager.setLayoutPersistenceName("other");
            DockableBarPersistenceUtils.load(manager, document, null);
            String loaded = layout();
            // Nothing was restored: A and D share north row 0 and B starts at 0 in row 1, which is
            // the default arrangement.
            assertTrue(loaded.contains("side 1 | A@0 D@0 | B@0"), loaded);
            manager.resetToDefault();
            assertEquals(layout(), loaded);
            // a floating bar no longer registered is passed over; the rest of the layout loads
            manager.setLayoutPersistenceName(null);
            ((Element) ((Element) document.getElementsByTagName("FloatingBarContainer").item(0)).getElementsByTagName("DockableBar").item(0)).setAttribute("key", "Gone");
            // The floating bar's key is now "Gone", which no registered bar has.
            DockableBarPersistenceUtils.load(manager, document, null);
            // B is back at start 30 and D no longer sits in north row 0, so the rest of the saved
            // layout loaded.
            assertTrue(layout().contains("side 1 | A@0 | B@30"), layout());
        });
    }
}
