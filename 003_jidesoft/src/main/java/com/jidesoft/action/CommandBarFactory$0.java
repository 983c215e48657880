package com.jidesoft.action;

import com.jidesoft.docking.DockableHolder;
import com.jidesoft.plaf.LookAndFeelFactory;
import com.jidesoft.swing.JideSwingUtilities;

import java.awt.Component;
import java.util.Iterator;
import java.util.List;

/**
 * Tree-walk handler run after a look-and-feel change. It refreshes the docking and dockable-bar
 * managers, then restyles every dockable bar to suit the new look.
 */
final class CommandBarFactory$0
    implements JideSwingUtilities.Handler
{

    CommandBarFactory$0()
    {
    }

    /**
     * A component can be both holder kinds. It then gets both refreshes.
     */
    public boolean condition(Component component)
    {
        return (component instanceof DockableHolder) || (component instanceof DockableBarHolder);
    }

    public void action(Component component)
    {
        if(component instanceof DockableHolder)
            ((DockableHolder)component).getDockingManager().updateComponentTreeUI();
        if(!(component instanceof DockableBarHolder))
            return;
        ((DockableBarHolder)component).getDockableBarManager().updateComponentTreeUI();
        List allDockableBarNames = ((DockableBarHolder)component).getDockableBarManager().getAllDockableBarNames();
        // Read once so that every bar in this pass is styled for the same look.
        boolean currentLnfDecorated = LookAndFeelFactory.isCurrentLnfDecorated();
        for(Iterator iterator = allDockableBarNames.iterator(); iterator.hasNext();)
        {
            String barName = (String)iterator.next();
            DockableBar dockableBar = ((DockableBarHolder)component).getDockableBarManager().getDockableBar(barName);
            // With a decorated look and feel, all bars are transparent and toolbars stop
            // stretching. Otherwise toolbars are opaque and stretch.
            if(currentLnfDecorated)
            {
                if(!dockableBar.isMenuBar())
                {
                    dockableBar.setOpaque(false);
                    dockableBar.setStretch(false);
                    dockableBar.setPaintBackground(true);
                } else
                {
                    dockableBar.setOpaque(false);
                    dockableBar.setPaintBackground(false);
                    dockableBar.setRearrangable(true);
                }
            } else
            if(!dockableBar.isMenuBar())
            {
                dockableBar.setOpaque(true);
                dockableBar.setStretch(true);
                dockableBar.setPaintBackground(true);
            } else
            {
                dockableBar.setOpaque(false);
                dockableBar.setPaintBackground(true);
                dockableBar.setRearrangable(dockableBar.isRearrangable());
            }
        }

    }

    public void postAction(Component component1)
    {
    }
}
