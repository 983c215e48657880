package com.jidesoft.action;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.Window;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.RootPaneContainer;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

/**
 * Keeps the bars of a frame by key with their contexts, the four side containers they dock in and
 * the windows of floating bars. The side containers go into the frame's content pane, which is
 * the docking pane; the frame's own content goes into its center.
 */
public class DefaultDockableBarManager implements DockableBarManager {
    private final RootPaneContainer rootPaneContainer;
    /**
     * Both maps keep insertion order, so getAllDockableBarNames lists bars in the order they were
     * added, and saveContexts writes contexts in that order.
     */
    private final Map<String, DockableBar> bars = new LinkedHashMap<>();
    /**
     * A bar and this map hold the same context object for a key, so mode changes made through the
     * bar show here.
     */
    private final Map<String, DockableBarContext> contexts = new LinkedHashMap<>();
    private DockableBarFactory dockableBarFactory;
    private String layoutPersistenceName;
    private short version;
    /**
     * True from clearLayoutData until resetToDefault or setLayoutLoaded(true); saveManagerLayout
     * writes nothing in between.
     */
    private boolean loadingLayoutData;

    /**
     * The frame's bounds, saved with the layout and given back to the frame when it loads.
     */
    Rectangle undockedBounds;
    /**
     * Given to the frame by updateLayout and set only by loading a layout; 0 is Frame.NORMAL.
     */
    int frameState;
    /**
     * updateDockableBar gives every floating bar a window of its own and disposes windows left
     * with no components.
     */
    FloatingBarContainerList<FloatingDockableBarContainer> floatingContainers = new FloatingBarContainerList<>();
    /**
     * Null between clearLayoutData and the next reset or load; getDockableBarContainer then
     * returns null for that side.
     */
    DockableBarContainer northContainer;
    DockableBarContainer eastContainer;
    DockableBarContainer southContainer;
    DockableBarContainer westContainer;
    /**
     * The bars a loading layout still has to place.
     */
    List<String> dockableBarNames = new ArrayList<>();

    public DefaultDockableBarManager(RootPaneContainer rootPaneContainer) {
        this.rootPaneContainer = rootPaneContainer;
    }

    public RootPaneContainer getRootPaneContainer() {
        return rootPaneContainer;
    }

    public Container getDockingPane() {
        return rootPaneContainer.getContentPane();
    }

    public short getVersion() {
        return version;
    }

    public void setVersion(short version) {
        this.version = version;
    }

    public String getLayoutPersistenceName() {
        return layoutPersistenceName;
    }

    /**
     * A layout is loaded only from the manager element saved under the same name.
     */
    public void setLayoutPersistenceName(String layoutPersistenceName) {
        this.layoutPersistenceName = layoutPersistenceName;
    }

    public Rectangle getUndockedBounds() {
        return undockedBounds;
    }

    public DockableBarFactory getDockableBarFactory() {
        return dockableBarFactory;
    }

    public void setDockableBarFactory(DockableBarFactory dockableBarFactory) {
        this.dockableBarFactory = dockableBarFactory;
    }

    public FloatingDockableBarContainer createFloatingDockableBarContainer(Frame owner) {
        return new FloatingDockableBarContainer(owner);
    }

    public FloatingDockableBarContainer createFloatingDockableBarContainer(Dialog owner) {
        return new FloatingDockableBarContainer(owner);
    }

    public DockableBarContainer createDockableBarContainer() {
        return new DockableBarContainer();
    }

    /**
     * The bar keeps the context already known for its key, if any.
     */
    public void addDockableBar(DockableBar bar) {
        // A second bar under the same key replaces the first in the map.
        bars.put(bar.getKey(), bar);
        contexts.putIfAbsent(bar.getKey(), bar.context);
        bar.setContext(contexts.get(bar.getKey()));
    }

    public DockableBar getDockableBar(String key) {
        return bars.get(key);
    }

    public List<String> getAllDockableBarNames() {
        // A copy, so callers can move bars while walking it.
        return new ArrayList<>(bars.keySet());
    }

    public DockableBarContext getDockableBarContextOf(String key) {
        return contexts.get(key);
    }

    public Map<String, DockableBarContext> getDockableBarContexts() {
        // The live map, not a copy; loadContext removes and puts entries in it directly.
        return contexts;
    }

    public DockableBarContainer getDockableBarContainer(int side) {
        switch (side) {
            case SwingConstants.NORTH:
                return northContainer;
            case SwingConstants.EAST:
                return eastContainer;
            case SwingConstants.SOUTH:
                return southContainer;
            case SwingConstants.WEST:
                return westContainer;
        }
        // Any value other than the four sides, such as 0, gives null.
        return null;
    }

    public boolean isLoadingLayoutData() {
        return loadingLayoutData;
    }

    public void setLayoutLoaded(boolean layoutLoaded) {
        // Inverted: passing true ends the loading state.
        loadingLayoutData = !layoutLoaded;
    }

    /**
     * Takes the frame's bounds for the layout.
     */
    public void beginSave() {
        if (rootPaneContainer instanceof Window) {
            // Component.getBounds returns a new Rectangle, so later frame moves do not change the
            // saved value.
            undockedBounds = ((Window) rootPaneContainer).getBounds();
        }
    }

    /**
     * Takes the window bounds of every floating bar into its context.
     */
    public void prepareSave() {
        for (FloatingDockableBarContainer container : floatingContainers) {
            for (Component c : container.getContentPane().getComponents()) {
                if (c instanceof DockableBar) {
                    // The window's bounds, not the bar's, are stored; every bar in one window gets
                    // the same value.
                    getDockableBarContextOf(((DockableBar) c).getKey()).setUndockedBounds(container.getBounds());
                }
            }
        }
    }

    /**
     * Takes the side containers out of the docking pane, closes the floating windows and forgets
     * the frame's bounds, before a layout is loaded; the bars and their contexts stay.
     */
    public void clearLayoutData() {
        loadingLayoutData = true;
        undockedBounds = null;
        // NORTH, EAST, SOUTH and WEST are 1, 3, 5 and 7, so stepping by 2 visits each side once.
        for (int side = SwingConstants.NORTH; side <= SwingConstants.WEST; side += 2) {
            if (getDockableBarContainer(side) != null) {
                // Removing the old containers keeps them out of the content pane when a reset or
                // load adds new ones.
                getDockingPane().remove(getDockableBarContainer(side));
            }
        }
        northContainer = eastContainer = southContainer = westContainer = null;
        for (FloatingDockableBarContainer container : floatingContainers) {
            container.dispose();
        }
        floatingContainers.clear();
        dockableBarNames.clear();
    }

    /**
     * Places every bar at its initial side, row and mode, in the order of its subindex.
     */
    public void resetToDefault() {
        // Clearing also sets the loading state, which is lifted near the end.
        clearLayoutData();
        northContainer = sideContainer(SwingConstants.NORTH);
        eastContainer = sideContainer(SwingConstants.EAST);
        southContainer = sideContainer(SwingConstants.SOUTH);
        westContainer = sideContainer(SwingConstants.WEST);
        List<DockableBar> ordered = new ArrayList<>(bars.values());
        // List.sort is stable, so bars with equal subindex keep the order they were added in.
        ordered.sort(Comparator.comparingInt(bar -> getDockableBarContextOf(bar.getKey()).getInitSubindex()));
        for (DockableBar bar : ordered) {
            DockableBarContext context = getDockableBarContextOf(bar.getKey());
            // Side and mode go back to the initial ones; updateDockableBar takes the row from the
            // initial index.
            context.setCurrentDockSide(context.getInitSide());
            context.setCurrentMode(context.getInitMode());
            updateDockableBar(bar);
        }
        // Added after the bars are placed; the content pane's BorderLayout puts each container at
        // its edge around the frame's center content.
        getDockingPane().add(eastContainer, BorderLayout.EAST);
        getDockingPane().add(southContainer, BorderLayout.SOUTH);
        getDockingPane().add(westContainer, BorderLayout.WEST);
        getDockingPane().add(northContainer, BorderLayout.NORTH);
        loadingLayoutData = false;
        getDockingPane().revalidate();
        getDockingPane().repaint();
    }

    private DockableBarContainer sideContainer(int side) {
        DockableBarContainer container = createDockableBarContainer();
        container.setSide(side);
        return container;
    }

    /**
     * Places the bar where its context says: hidden, in a floating window of its own at its
     * undocked bounds, or docked in the row of its initial index on its current side.
     */
    public void updateDockableBar(DockableBar bar) {
        // The context is looked up by key, so the bar must have been registered with
        // addDockableBar.
        DockableBarContext context = getDockableBarContextOf(bar.getKey());
        // Null when the current side is not one of the four; only the docked branches use it.
        DockableBarContainer container = getDockableBarContainer(context.getCurrentDockSide());
        boolean floating = context.getCurrentMode() == DockableBarContext.STATE_FLOATING;
        // The mode changes first, so a veto returns before the bar is moved anywhere.
        try {
            // A hidden bar keeps its hidden mode.
            if (!bar.isHidden() && floating) {
                bar.setFloating();
            }
            else if (!bar.isHidden() && container.getOrientation() == SwingConstants.HORIZONTAL) {
                bar.setHoriDocked();
            }
            else if (!bar.isHidden()) {
                bar.setVertDocked();
            }
        }
        catch (PropertyVetoException e) {
            // a listener keeps the bar where it is
            return;
        }
        // The bar is taken out of every row on every side, so after a move it is never listed in
        // two rows.
        for (int side = SwingConstants.NORTH; side <= SwingConstants.WEST; side += 2) {
            if (getDockableBarContainer(side) != null) {
                for (DockableBarList row : getDockableBarContainer(side).getDockableBarList()) {
                    row.removeIf(item -> item.getComponent() == bar);
                }
            }
        }
        // This can leave a floating window with no components; the loop below disposes such
        // windows.
        if (bar.getParent() != null) {
            bar.getParent().remove(bar);
        }
        for (Iterator<FloatingDockableBarContainer> it = floatingContainers.iterator(); it.hasNext(); ) {
            FloatingDockableBarContainer window = it.next();
            if (window.getContentPane().getComponentCount() == 0) {
                window.dispose();
                it.remove();
            }
        }
        bar.setVisible(!bar.isHidden());
        if (bar.isHidden()) {
            return;
        }
        if (floating) {
            // getWindowAncestor gives null while the docking pane is not yet in a window.
            FloatingDockableBarContainer window = new FloatingDockableBarContainer(SwingUtilities.getWindowAncestor(getDockingPane()));
            window.getContentPane().add(bar);
            bar.setOrientation(SwingConstants.HORIZONTAL);
            // Without saved bounds the window takes its preferred size.
            if (context.getUndockedBounds() != null) {
                window.setBounds(context.getUndockedBounds());
            }
            else {
                window.pack();
            }
            floatingContainers.add(window);
            window.setVisible(true);
        }
        else {
            DockableBarListGroup group = container.getDockableBarList();
            // Rows are added until the initial index exists; e.g. initIndex 2 on a side with no
            // rows adds rows 0, 1 and 2, leaving the first two empty.
            while (group.size() <= context.getInitIndex()) {
                group.add(new DockableBarList(group));
            }
            // Adding the item also makes the bar a child of the container; start 0 lets layoutRows
            // put it right after the bars already in the row.
            group.get(context.getInitIndex()).add(new DockableBarItem(bar, 0));
            bar.setOrientation(container.getOrientation());
            container.revalidate();
        }
    }

    /**
     * Gives the frame the loaded bounds and state and lays the docking pane out again.
     */
    public void updateLayout() {
        // Only a Frame gets bounds and state back.
        if (rootPaneContainer instanceof Frame) {
            if (undockedBounds != null) {
                ((Frame) rootPaneContainer).setBounds(undockedBounds);
            }
            ((Frame) rootPaneContainer).setExtendedState(frameState);
        }
        getDockingPane().revalidate();
        getDockingPane().repaint();
    }

    public void updateComponentTreeUI() {
        // Floating windows are separate windows, so updating the frame's tree does not reach them.
        for (FloatingDockableBarContainer container : floatingContainers) {
            SwingUtilities.updateComponentTreeUI(container);
        }
        // Every registered bar is updated, hidden ones included.
        for (DockableBar bar : bars.values()) {
            SwingUtilities.updateComponentTreeUI(bar);
        }
    }
}
