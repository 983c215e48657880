package com.jidesoft.plaf.eclipse;

import com.jidesoft.plaf.basic.BasicCommandBarUI;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

/**
 * UI class for CommandBar. To override
 * Eclipse Look and Feel.
 */
public class EclipseCommandBarUI extends BasicCommandBarUI {

    /**
     * Swing's UIManager calls this reflectively; each call returns a new instance, so components
     * share no UI state.
     */
    public static ComponentUI createUI(JComponent c) {
        return new EclipseCommandBarUI();
    }

    public static int uiIndex;

    public static boolean enabled = false;

    public EclipseCommandBarUI() {
    }

    /**
     * Paints nothing.
     */
    public void paint(Graphics g, JComponent c) {
    }

}
