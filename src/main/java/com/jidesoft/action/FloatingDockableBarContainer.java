package com.jidesoft.action;

import java.awt.FlowLayout;
import java.awt.Window;

import javax.swing.JDialog;

/**
 * The window of floating bars, owned by the manager's frame or dialog.
 */
public class FloatingDockableBarContainer extends JDialog {
    public FloatingDockableBarContainer(Window owner) {
        super(owner);
        // A left-aligned flow with zero horizontal and vertical gaps puts the floating bars edge
        // to edge in one row.
        getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    }
}
