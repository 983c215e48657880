package com.jidesoft.action;

import com.jidesoft.docking.DockableHolder;
import com.jidesoft.docking.DockingManager;

import java.awt.Container;
import java.util.Iterator;
import java.util.List;

/**
 * Shows again the frames named in the list, once the docking manager of the container is
 * available.
 */
final class CommandBarFactory$1 implements Runnable {
    final List val$floatingFrames;
    final Container val$container;

    CommandBarFactory$1(List list, Container container) {
        this.val$floatingFrames = list;
        this.val$container = container;
    }

    @Override // java.lang.Runnable
    public void run() {
        if (DockableBar.o == 0) {
            if (this.val$floatingFrames == null) {
                return;
            }
            // An empty list, or a container with no docking manager, leaves everything as it is.
            if (this.val$floatingFrames.size() <= 0) {
                return;
            }
            Container container = this.val$container;
            if (DockableBar.o == 0) {
                if (!(container instanceof DockableHolder)) {
                    return;
                }
                container = this.val$container;
            }
            DockingManager dockingManager = ((DockableHolder) container).getDockingManager();
            Iterator it = this.val$floatingFrames.iterator();
            while (true) {
                if (!it.hasNext()) {
                    return;
                }
                // Each list entry must be a String frame key; any other type fails the cast.
                dockingManager.showFrame((String) it.next());
                if (DockableBar.o != 0) {
                    return;
                }
            }
        }
    }
}
