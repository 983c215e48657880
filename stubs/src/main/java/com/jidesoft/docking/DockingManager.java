// Stand-in for the docking framework's manager: named frames, the tabbed panes it customizes, title-bar and easy-tab-dock settings.
package com.jidesoft.docking;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.Component;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

/**
 * In JIDE, DockingManager is an interface that DefaultDockingManager implements; this stub is a
 * concrete class that only stores what it is given.
 */
public class DockingManager {
    public interface TabbedPaneCustomizer {
        void customize(JideTabbedPane tabbedPane);
    }

    private final Map<String, Component> frames = new LinkedHashMap<>();
    private final List<JideTabbedPane> tabbedPanes = new ArrayList<>();
    private TabbedPaneCustomizer tabbedPaneCustomizer;
    private boolean showTitleBar = true;
    private boolean easyTabDock;

    public void addFrame(String key, Component frame) {
        frames.put(key, frame);
    }

    /** Shows the frame held under the key; an unknown key is passed over. */
    public void showFrame(String key) {
        Component frame = frames.get(key);
        if (frame != null)
            frame.setVisible(true);
    }

    /** Takes a tabbed pane under this manager; the current customizer is applied to it. */
    public void addTabbedPane(JideTabbedPane tabbedPane) {
        tabbedPanes.add(tabbedPane);
        if (tabbedPaneCustomizer != null)
            tabbedPaneCustomizer.customize(tabbedPane);
    }

    public void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer) {
        tabbedPaneCustomizer = customizer;
        for (JideTabbedPane tabbedPane : tabbedPanes)
            customizer.customize(tabbedPane);
    }

    public boolean isShowTitleBar() {
        return showTitleBar;
    }

    public void setShowTitleBar(boolean showTitleBar) {
        this.showTitleBar = showTitleBar;
    }

    public boolean isEasyTabDock() {
        return easyTabDock;
    }

    public void setEasyTabDock(boolean easyTabDock) {
        this.easyTabDock = easyTabDock;
    }

    public void updateComponentTreeUI() {
        for (Component frame : frames.values())
            SwingUtilities.updateComponentTreeUI(frame);
        for (JideTabbedPane tabbedPane : tabbedPanes)
            SwingUtilities.updateComponentTreeUI(tabbedPane);
    }
}
