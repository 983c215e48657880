package com.jidesoft.action;

import java.awt.Component;
import java.awt.Graphics;
import java.beans.PropertyVetoException;

import javax.swing.BoxLayout;
import javax.swing.JComponent;
import javax.swing.JMenu;
import javax.swing.SwingConstants;

/**
 * A bar of components, known to its manager by key, that docks on a side of the frame or floats.
 * Where it is kept is told by its context.
 */
public class DockableBar extends JComponent {
    /**
     * Stays 0; the command-bar parts test it at each branch.
     */
    public static int o;

    private final String key;
    /**
     * Replaced in addDockableBar by the manager's context for the key; until then the bar has its
     * own, horizontally docked.
     */
    DockableBarContext context = new DockableBarContext();
    /**
     * Read by DockableBarContainer.layoutRows, and only when placing, not for the preferred size.
     */
    boolean stretch;
    private boolean paintBackground = true;
    private boolean rearrangable = true;

    public DockableBar(String key) {
        this.key = key;
        // Sets a BoxLayout, so components added later line up in a row.
        setOrientation(SwingConstants.HORIZONTAL);
    }

    public String getKey() {
        return key;
    }

    public void setContext(DockableBarContext context) {
        this.context = context;
    }

    public boolean isHidden() {
        return context.getCurrentMode() == DockableBarContext.STATE_HIDDEN;
    }

    public void setFloating() throws PropertyVetoException {
        setMode(DockableBarContext.STATE_FLOATING);
    }

    public void setHoriDocked() throws PropertyVetoException {
        setMode(DockableBarContext.STATE_HORI_DOCKED);
    }

    public void setVertDocked() throws PropertyVetoException {
        setMode(DockableBarContext.STATE_VERT_DOCKED);
    }

    private void setMode(int mode) throws PropertyVetoException {
        // A listener may veto with PropertyVetoException; the mode changes only if none does.
        fireVetoableChange("mode", context.getCurrentMode(), mode);
        context.setCurrentMode(mode);
    }

    /**
     * SwingConstants.HORIZONTAL lays the components out in a row, SwingConstants.VERTICAL in a column.
     */
    public void setOrientation(int orientation) {
        // A new BoxLayout on each call, since a BoxLayout is bound to one axis.
        setLayout(new BoxLayout(this, orientation == SwingConstants.VERTICAL ? BoxLayout.Y_AXIS : BoxLayout.X_AXIS));
        revalidate();
    }

    /**
     * A bar holding menus is a menu bar.
     */
    public boolean isMenuBar() {
        for (Component c : getComponents()) {
            if (c instanceof JMenu) {
                return true;
            }
        }
        return false;
    }

    /**
     * A stretched bar fills the rest of its row when docked.
     */
    public void setStretch(boolean stretch) {
        this.stretch = stretch;
        revalidate();
    }

    public void setPaintBackground(boolean paintBackground) {
        this.paintBackground = paintBackground;
        repaint();
    }

    public boolean isRearrangable() {
        return rearrangable;
    }

    public void setRearrangable(boolean rearrangable) {
        this.rearrangable = rearrangable;
    }

    protected void paintComponent(Graphics g) {
        if (paintBackground) {
            g.setColor(getBackground());
            // Filled before super.paintComponent so that the UI delegate paints over it.
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        super.paintComponent(g);
    }
}
