package com.jidesoft.action;

import java.awt.Dialog;
import java.awt.Frame;
import java.util.List;

import javax.swing.RootPaneContainer;

/**
 * Keeps the dockable bars of one frame, by key, with their contexts.
 */
public interface DockableBarManager {
    RootPaneContainer getRootPaneContainer();

    /**
     * loadFloatingContainer picks the overload by the type of the root pane container.
     */
    FloatingDockableBarContainer createFloatingDockableBarContainer(Frame owner);

    FloatingDockableBarContainer createFloatingDockableBarContainer(Dialog owner);

    DockableBar getDockableBar(String key);

    DockableBarContext getDockableBarContextOf(String key);

    /**
     * Gives every bar, docked, floating or hidden, the current look and feel.
     */
    void updateComponentTreeUI();

    List<String> getAllDockableBarNames();
}
