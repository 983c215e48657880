// Stand-in for the docking library's tabbed pane: a JTabbedPane that also keeps the hide-one-tab setting.
package com.jidesoft.swing;

import javax.swing.JTabbedPane;

public class JideTabbedPane extends JTabbedPane {
    private boolean hideOneTab = true;

    public boolean isHideOneTab() {
        return hideOneTab;
    }

    public void setHideOneTab(boolean hideOneTab) {
        this.hideOneTab = hideOneTab;
    }
}
