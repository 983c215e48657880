// Stand-in for the vendor's AWT porting helpers: a frame's state and bounds kept on the screens.
package com.jidesoft.utils;

import java.awt.Component;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Rectangle;

public class PortingUtils {
    public static int getFrameState(Frame frame) {
        return frame.getExtendedState();
    }

    /**
     * The bounds moved, keeping their size, so that they lie on the screens as far as they fit.
     */
    public static Rectangle overlapWithScreenBounds(Component component, Rectangle bounds) {
        Rectangle screens = new Rectangle(0, 0, -1, -1);
        for (GraphicsDevice device : GraphicsEnvironment.getLocalGraphicsEnvironment().getScreenDevices()) {
            screens = screens.union(device.getDefaultConfiguration().getBounds());
        }
        Rectangle r = new Rectangle(bounds);
        r.x = Math.max(screens.x, Math.min(r.x, screens.x + screens.width - r.width));
        r.y = Math.max(screens.y, Math.min(r.y, screens.y + screens.height - r.height));
        return r;
    }
}
