package com.jidesoft.action;

import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

/**
 * A dockable bar of commands (a tool bar or a menu bar).
 */
public class CommandBar extends DockableBar {
    /**
     * A new bar asks for one row. The setter has no range check, so zero or negatives are stored
     * as given.
     */
    private int preferredRowCount = 1;

    public CommandBar(String key) {
        super(key);
        // Runs after super, so the lookup uses this class's UI class id.
        updateUI();
    }

    public String getUIClassID() {
        return "CommandBarUI";
    }

    public ComponentUI getUI() {
        return ui;
    }

    /**
     * Takes a new delegate from the UI defaults under the UI class id; with none registered the bar
     * keeps the one it has.
     */
    public void updateUI() {
        if (UIManager.get(getUIClassID()) != null) {
            setUI(UIManager.getUI(this));
        }
    }

    public int getPreferredRowCount() {
        return preferredRowCount;
    }

    public void setPreferredRowCount(int preferredRowCount) {
        this.preferredRowCount = preferredRowCount;
    }
}
