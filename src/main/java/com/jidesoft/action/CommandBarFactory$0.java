package com.jidesoft.action;

import com.jidesoft.docking.DockableHolder;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Component;
import java.util.Iterator;

/**
 * Handler passed to a component-tree walk: it refreshes the UI of docking and dockable-bar holders
 * and resets how each dockable bar paints for the current look and feel.
 */
final class CommandBarFactory$0 implements JideSwingUtilities.Handler {
    CommandBarFactory$0() {
    }

    /**
     * Accepts a component only if it holds a docking manager or a dockable bar manager; anything
     * else is skipped by action.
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
     * A component can be both kinds of holder; the docking manager is refreshed first, then the
     * bar manager.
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
        if (!z) {
            return;
        }
        ((DockableBarHolder) component).getDockableBarManager().updateComponentTreeUI();
        // Bars are looked up by name each time, so the names must stay registered in the manager
        // while this loop runs.
        Iterator it = ((DockableBarHolder) component).getDockableBarManager().getAllDockableBarNames().iterator();
        boolean isCurrentLnfDecorated = LookAndFeelFactory.isCurrentLnfDecorated();
        while (true) {
            if (!it.hasNext()) {
                return;
            }
            DockableBar dockableBar = ((DockableBarHolder) component).getDockableBarManager().getDockableBar((String) it.next());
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
                        dockableBar.setRearrangable(true);
                    }
                    continue;
                }
                isMenuBar = dockableBar.isMenuBar();
            }
            // Undecorated look and feel: toolbars become opaque and stretched; menu bars stay
            // transparent but paint their own background.
            if (!isMenuBar) {
                dockableBar.setOpaque(true);
                dockableBar.setStretch(true);
                dockableBar.setPaintBackground(true);
            } else {
                dockableBar.setOpaque(false);
                dockableBar.setPaintBackground(true);
                // Writes back the current rearrangable value, so a menu bar keeps its setting
                // here, unlike the decorated branch that forces true.
                dockableBar.setRearrangable(dockableBar.isRearrangable());
            }
            if (i != 0) {
                return;
            }
        }
    }

    /**
     * Nothing is needed after the walk finishes.
     */
    public void postAction(Component component) {
    }
}
