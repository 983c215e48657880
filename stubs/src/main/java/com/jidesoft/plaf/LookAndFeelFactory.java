// Stand-in for the docking library's look-and-feel factory: a look is "decorated" when it can draw its own window decorations.
package com.jidesoft.plaf;

import javax.swing.UIManager;

public class LookAndFeelFactory {
    public static boolean isCurrentLnfDecorated() {
        return UIManager.getLookAndFeel().getSupportsWindowDecorations();
    }
}
