package com.jidesoft.plaf.eclipse;

import com.jidesoft.plaf.basic.BasicCommandBarUI;

import java.awt.Graphics;

import javax.swing.JComponent;
import javax.swing.plaf.ComponentUI;

public class EclipseCommandBarUI extends BasicCommandBarUI {
    /**
     * Swing's UI factory hook; every call returns a new instance, so components never share one.
     */
    public static ComponentUI createUI(JComponent c) {
        return new EclipseCommandBarUI();
    }


    public static boolean enabled = false;

    public EclipseCommandBarUI() {
    }


    // Paints nothing; the command bar background is not drawn by this UI.
    public void paint(Graphics g, JComponent c) {
    }


}
