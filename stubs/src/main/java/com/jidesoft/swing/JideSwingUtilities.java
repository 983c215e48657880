// Stand-in for the docking library's Swing helpers: null-safe equals, the enclosing frame, a handler walk over a component tree.
package com.jidesoft.swing;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;

public class JideSwingUtilities {
    public interface Handler {
        boolean condition(Component c);

        void action(Component c);

        void postAction(Component c);
    }

    public static boolean equals(Object o1, Object o2) {
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    public static Frame getFrame(Component c) {
        while (c != null && !(c instanceof Frame))
            c = c.getParent();
        return (Frame) c;
    }

    /** Runs the handler on c and every component below it; postAction follows a match's children. */
    public static void walk(Component c, Handler handler) {
        boolean matched = handler.condition(c);
        if (matched)
            handler.action(c);
        if (c instanceof Container)
            for (Component child : ((Container) c).getComponents())
                walk(child, handler);
        if (matched)
            handler.postAction(c);
    }
}
