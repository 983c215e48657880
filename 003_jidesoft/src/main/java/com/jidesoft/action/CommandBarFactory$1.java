package com.jidesoft.action;

import com.jidesoft.docking.DockableHolder;
import com.jidesoft.docking.DockingManager;

import java.awt.Container;
import java.util.Iterator;
import java.util.List;

/**
 * Deferred task that reopens the named floating frames through the container's docking manager.
 */
final class CommandBarFactory$1
    implements Runnable
{

    CommandBarFactory$1(List list, Container container)
    {
        floatingFrames = list;
        this.container = container;
    }

    public void run()
    {
        // Does nothing when the list is null or empty, or when the container is not a
        // DockableHolder.
        if(floatingFrames == null || floatingFrames.size() <= 0 || !(container instanceof DockableHolder))
        {
            return;
        } else
        {
            DockingManager dockingManager = ((DockableHolder)container).getDockingManager();
            String frameName;
            for(Iterator iterator = floatingFrames.iterator(); iterator.hasNext(); dockingManager.showFrame(frameName))
                frameName = (String)iterator.next();

            return;
        }
    }

    final List floatingFrames;
    final Container container;
}
