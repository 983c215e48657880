package com.jidesoft.action;

/**
 * A container, usually the frame, that holds a dockable bar manager.
 */
public interface DockableBarHolder {
    DockableBarManager getDockableBarManager();
}
