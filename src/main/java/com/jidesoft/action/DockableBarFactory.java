package com.jidesoft.action;

/**
 * Creates the bar for a key when a loaded layout names a bar the manager does not have yet.
 */
public interface DockableBarFactory {
    /**
     * The manager stores the bar under its own getKey, which should equal key.
     */
    DockableBar create(String key);
}
