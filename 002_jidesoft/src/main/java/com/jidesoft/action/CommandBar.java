package com.jidesoft.action;

/**
 * A dockable bar of commands (a tool bar or a menu bar).
 */
public class CommandBar extends DockableBar {
    private int preferredRowCount = 1;

    public CommandBar(String key) {
        super(key);
    }

    public int getPreferredRowCount() {
        return preferredRowCount;
    }

    public void setPreferredRowCount(int preferredRowCount) {
        this.preferredRowCount = preferredRowCount;
    }
}
