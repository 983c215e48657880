/*
 * Converts the layout of a DefaultDockableBarManager to and from a DOM XML tree: a
 * LayoutPersistence root holds one DockableBarManager element per saved manager, and beneath it
 * sit that manager's contexts, its docked side containers and its floating containers. Saving
 * walks the manager, then its contexts with their previous states, then its containers, lists,
 * items and bars, writing numbers as decimal strings and booleans as 1 or 0. It offers the
 * manager, docked container, bar, context and previous-state elements to an optional Save
 * callback. Loading reads the same tree back in document order, rebuilds contexts into the
 * manager's map, builds new containers, fills in missing sides and then updates the bars not
 * already placed. The file and stream entry points run the DOM work on the Swing event dispatch
 * thread, directly when already on it and otherwise through invokeAndWait or invokeLater. Any
 * exception inside loadManagerLayout resets the manager to its default layout.
 */
package com.jidesoft.action;

import com.jidesoft.swing.JideSwingUtilities;
import com.jidesoft.swing.PersistenceUtils;
import com.jidesoft.utils.PersistenceUtilsCallback;
import com.jidesoft.utils.PortingUtils;

import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Rectangle;
import java.beans.PropertyVetoException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * This class contains several utilities used to persist the layout of a {@link com.jidesoft.action.DefaultDockableBarManager}.
 */
public class DockableBarPersistenceUtils {
    /**
     * Saves dockable bar manager layout to a file..
     *
     * @param manager  the instance of {@link com.jidesoft.action.DefaultDockableBarManager}
     * @param fileName the file name of the file to be saved to.
     * @throws javax.xml.parsers.ParserConfigurationException
     *
     * @throws java.io.IOException
     */
    public static void save(final DefaultDockableBarManager manager, final String fileName) throws ParserConfigurationException, IOException {
        // Takes the encoding from PersistenceUtils.getDefaultXmlEncoding() and passes it on to the
        // three-argument overload, which in turn adds a null callback.
        save(manager, fileName, PersistenceUtils.getDefaultXmlEncoding());
    }

    /**
     * Saves dockable bar manager layout to a file..
     *
     * @param manager  the instance of {@link com.jidesoft.action.DefaultDockableBarManager}
     * @param fileName the file name of the file to be saved to.
     * @param encoding the encoding
     * @throws javax.xml.parsers.ParserConfigurationException
     *
     * @throws java.io.IOException
     */
    public static void save(final DefaultDockableBarManager manager, final String fileName, final String encoding) throws ParserConfigurationException, IOException {
        // A null callback means only the built-in attributes are written, because
        // saveManagerLayout and each of its helpers test the callback for null before calling it.
        save(manager, fileName, encoding, null);
    }

    /**
     * Saves dockable bar manager layout to a file..
     *
     * @param manager  the instance of {@link com.jidesoft.action.DefaultDockableBarManager}
     * @param fileName the file name of the file to be saved to.
     * @param encoding the encoding
     * @throws javax.xml.parsers.ParserConfigurationException
     *
     * @throws java.io.IOException
     */
    public static void save(final DefaultDockableBarManager manager, final String fileName, final String encoding, final PersistenceUtilsCallback.Save callback) throws ParserConfigurationException, IOException {
        // The runnable repeats the direct branch below for callers that are not on the event
        // dispatch thread. Runnable.run cannot throw checked exceptions, so parser failures are
        // dropped here and I/O failures are wrapped for the catch block further down to unwrap.
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    PersistenceUtils.saveXMLDocumentToFile(save(manager, callback), fileName, encoding);
                }
                catch (ParserConfigurationException e) {
                    // cannot resolve, don't do anything
                }
                catch (IOException e) {
                    // UncheckedIOException keeps the original IOException as its cause, and that
                    // cause is what the InvocationTargetException handler below rethrows.
                    throw new UncheckedIOException(e);
                }
            }
        };
        // On the event dispatch thread the document is built and written synchronously, so both
        // checked exceptions reach the caller unchanged. invokeAndWait cannot be called from this
        // thread, because it throws an Error there instead of running the task.
        if (SwingUtilities.isEventDispatchThread()) {
            PersistenceUtils.saveXMLDocumentToFile(save(manager, callback), fileName, encoding);
        }
        else {
            try {
                // An I/O failure inside the runnable is thrown here as on the event dispatch
                // thread; parser failures, and interruption or other errors while waiting, are
                // swallowed.
                SwingUtilities.invokeAndWait(runnable);
            }
            catch (InterruptedException e) {
            }
            catch (InvocationTargetException e) {
                // Unwrapping twice, from InvocationTargetException to UncheckedIOException to
                // IOException, gives the caller the same exception type that the direct branch
                // throws.
                if (e.getCause() instanceof UncheckedIOException) {
                    throw ((UncheckedIOException) e.getCause()).getCause();
                }
            }
        }
    }

    /**
     * Saves dockable bar manager layout to a stream.
     *
     * @param manager the instance of {@link com.jidesoft.action.DefaultDockableBarManager}
     * @param stream  the output stream to be saved to
     * @throws javax.xml.parsers.ParserConfigurationException
     *
     * @throws java.io.IOException
     */
    public static void save(final DefaultDockableBarManager manager, final OutputStream stream) throws ParserConfigurationException, IOException {
        // Same delegation as the file variant: the default XML encoding is used first, and then a
        // null callback is added.
        save(manager, stream, PersistenceUtils.getDefaultXmlEncoding());
    }

    /**
     * Saves dockable bar manager layout to a stream.
     *
     * @param manager  the instance of {@link com.jidesoft.action.DefaultDockableBarManager}
     * @param stream   the output stream to be saved to
     * @param encoding the encoding
     * @throws javax.xml.parsers.ParserConfigurationException
     *
     * @throws java.io.IOException
     */
    public static void save(final DefaultDockableBarManager manager, final OutputStream stream, final String encoding) throws ParserConfigurationException, IOException {
        // A null callback here keeps the output limited to the attributes that the save helpers
        // write themselves.
        save(manager, stream, encoding, null);
    }

    /**
     * Saves dockable bar manager layout to a stream.
     *
     * @param manager  the instance of {@link com.jidesoft.action.DefaultDockableBarManager}
     * @param out      the output stream to be saved to
     * @param encoding the encoding
     * @throws javax.xml.parsers.ParserConfigurationException
     *
     * @throws java.io.IOException
     */
    public static void save(final DefaultDockableBarManager manager, final OutputStream out, final String encoding, final PersistenceUtilsCallback.Save callback) throws ParserConfigurationException, IOException {
        // Unlike the file variant, an IOException inside this runnable is only printed to standard
        // error. When this method is called off the event dispatch thread, the caller never sees a
        // write failure.
        Runnable runnable = new Runnable() {
            public void run() {
                try {
                    PersistenceUtils.saveXMLDocumentToStream(save(manager, callback), out, encoding);
                }
                catch (ParserConfigurationException e) {
                    // cannot resolve, don't do anything
                }
                catch (IOException e) {
                    e.printStackTrace();
                }
            }
        };

        // Only this branch writes before returning and lets ParserConfigurationException and
        // IOException reach the caller.
        if (SwingUtilities.isEventDispatchThread()) {
            PersistenceUtils.saveXMLDocumentToStream(save(manager, callback), out, encoding);
        }
        else {
            // invokeLater returns at once, and the stream is written later on the event dispatch
            // thread. The caller must keep the stream open, and must not rely on its contents,
            // until that queued task has run.
            SwingUtilities.invokeLater(runnable);
        }
    }

    /**
     * Saves an instance of {@link com.jidesoft.action.DefaultDockableBarManager} to a {@link org.w3c.dom.Document}.
     *
     * @param manager the instance of {@link com.jidesoft.action.DefaultDockableBarManager}
     * @return the document representing the layout structure of the manager.
     */
    public static Document save(DefaultDockableBarManager manager, PersistenceUtilsCallback.Save callback) throws ParserConfigurationException {
        // Builds a fresh, empty DOM document with the platform default DocumentBuilderFactory. If
        // saveManagerLayout returns early for a null or loading manager, the document comes back
        // with no root element.
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        DockableBarPersistenceUtils.saveManagerLayout(manager, document, callback);
        return document;
    }

    /**
     * Saves the {@link com.jidesoft.action.DefaultDockableBarManager} into XML document.
     *
     * @param manager  the {@link com.jidesoft.action.DefaultDockableBarManager}.
     * @param document the xml document.
     */
    static void saveManagerLayout(DefaultDockableBarManager manager, Document document, PersistenceUtilsCallback.Save callback) {
        // Nothing is written for a null manager, or while the manager reports that it is loading
        // layout data; in both cases the document is left exactly as it was passed in.
        if (manager == null || manager.isLoadingLayoutData()) {
            return;
        }

        // Both hooks run before any of the getters below are read, in this order, so whatever
        // state they set up is the state that gets written.
        manager.beginSave();
        manager.prepareSave();

        // reuse an existing root element if the document already has one
        Node root = document.getElementsByTagName("LayoutPersistence").item(0);
        // Reusing an existing root lets several managers be saved into one document, each as its
        // own DockableBarManager child. loadManagerLayout later picks among them by
        // persistenceName.
        if (root == null) {
            root = document.createElement("LayoutPersistence");
            document.appendChild(root);
        }

        // save manager details
        Element manager_element = document.createElement("DockableBarManager");
        root.appendChild(manager_element);
        // The version is written as a decimal string and read back with Short.valueOf. A value
        // outside the short range, or a non-numeric one, makes the load throw, and the manager is
        // then reset.
        manager_element.setAttribute("version", "" + manager.getVersion());
        // The attribute is omitted when the name is null. On load, a missing attribute reads as a
        // null name, which is then compared with the manager's own name.
        if (manager.getLayoutPersistenceName() != null) {
            manager_element.setAttribute("persistenceName", manager.getLayoutPersistenceName());
        }

        // UndockedBounds is optional. On load it is read with parseBounds, where any coordinate
        // that is missing stays 0.
        Rectangle bounds = manager.getUndockedBounds();
        if (bounds != null) {
            Element frame_bounds_element = document.createElement("UndockedBounds");
            manager_element.appendChild(frame_bounds_element);
            frame_bounds_element.setAttribute("x", "" + bounds.x);
            frame_bounds_element.setAttribute("y", "" + bounds.y);
            frame_bounds_element.setAttribute("width", "" + bounds.width);
            frame_bounds_element.setAttribute("height", "" + bounds.height);
        }

        // The frame state is saved only when the root pane container is a Frame. On load it is
        // parsed with Integer.valueOf and stored in manager.frameState as it is.
        if (manager.getRootPaneContainer() instanceof Frame) {
            manager_element.setAttribute("frameState", "" + PortingUtils.getFrameState((Frame) manager.getRootPaneContainer()));
        }

        // Contexts are written before any container, and the load pass reads children in document
        // order. So every DockableBarContext element is parsed before loadBar asks the manager for
        // a bar's context.
        saveContexts(document, manager_element, manager, callback);

        DockableBarContainer container;
        // save the bar and position of each toolbar
        if ((container = manager.getDockableBarContainer(SwingConstants.EAST)) != null && container.getDockableBarList() != null && container.getDockableBarList().size() > 0) {
            Element east_element = document.createElement("DockableBarContainer");
            manager_element.appendChild(east_element);
            // 3 is the value of SwingConstants.EAST. saveContainer overwrites this attribute with
            // container.getSide(), so the container's own side is what ends up in the file.
            east_element.setAttribute("side", "3");
            saveContainer(document, east_element, container, callback);
        }

        if ((container = manager.getDockableBarContainer(SwingConstants.SOUTH)) != null && container.getDockableBarList() != null && container.getDockableBarList().size() > 0) {
            Element south_element = document.createElement("DockableBarContainer");
            manager_element.appendChild(south_element);
            // 5 is SwingConstants.SOUTH; saveContainer replaces this value in the same way.
            south_element.setAttribute("side", "5");
            saveContainer(document, south_element, container, callback);
        }

        if ((container = manager.getDockableBarContainer(SwingConstants.WEST)) != null && container.getDockableBarList() != null && container.getDockableBarList().size() > 0) {
            Element west_element = document.createElement("DockableBarContainer");
            manager_element.appendChild(west_element);
            // 7 is SwingConstants.WEST; saveContainer replaces this value as well.
            west_element.setAttribute("side", "7");
            saveContainer(document, west_element, container, callback);
        }

        if ((container = manager.getDockableBarContainer(SwingConstants.NORTH)) != null && container.getDockableBarList() != null && container.getDockableBarList().size() > 0) {
            Element north_element = document.createElement("DockableBarContainer");
            manager_element.appendChild(north_element);
            // 1 is SwingConstants.NORTH; saveContainer replaces this value too.
            north_element.setAttribute("side", "1");
            saveContainer(document, north_element, container, callback);
        }

        // floatingContainers is read directly as a raw collection, so each entry must be a
        // FloatingDockableBarContainer or the cast below throws ClassCastException. Floating
        // containers are written after all docked sides.
        if (manager.floatingContainers != null && manager.floatingContainers.size() > 0) {
            Iterator iterator = manager.floatingContainers.iterator();
            while (iterator.hasNext()) {
                FloatingDockableBarContainer floatingContainer = (FloatingDockableBarContainer) iterator.next();
                Element floatingBarContainer = document.createElement("FloatingBarContainer");
                manager_element.appendChild(floatingBarContainer);
                saveFloatingContainer(document, floatingBarContainer, floatingContainer, callback);
            }
        }

        // The manager-level callback runs last, after every child element has been added, so it
        // sees the complete subtree and can extend it.
        if (callback != null) {
            callback.save(document, manager_element, manager);
        }
    }

    /**
     * Writes one floating container as a Bounds element followed by one DockableBar element for
     * each DockableBar in its content pane. Other components are skipped, and the container
     * element itself is not offered to the callback.
     */
    private static void saveFloatingContainer(Document document, Element floatingBarContainer, FloatingDockableBarContainer floatingContainer, PersistenceUtilsCallback.Save callback) {
        Rectangle bounds = floatingContainer.getBounds();
        // A top edge below -5000 sets onScreen to false, and the rectangle is moved down by 10000
        // before it is written. For example, y = -9880 is stored as 120, while x, width and height
        // stay as they are.
        boolean onScreen = bounds.y >= -5000;
        if (!onScreen) {
            bounds.y += 10000;
        }
        Element bounds_element = document.createElement("Bounds");
        floatingBarContainer.appendChild(bounds_element);
        bounds_element.setAttribute("x", "" + (bounds.x));
        bounds_element.setAttribute("y", "" + (bounds.y));
        bounds_element.setAttribute("width", "" + (bounds.width));
        bounds_element.setAttribute("height", "" + (bounds.height));
        // The DockableBar elements follow content-pane order, which is also the order in which
        // loadFloatingContainer adds the bars back.
        for (int i = 0; i < floatingContainer.getContentPane().getComponentCount(); i++) {
            Component c = floatingContainer.getContentPane().getComponent(i);
            if (c instanceof DockableBar) {
                Element barElement = document.createElement("DockableBar");
                floatingBarContainer.appendChild(barElement);
                saveBar(document, barElement, (DockableBar) c, callback);
            }
        }
    }

    /**
     * Writes a docked container as nested DockableBarList and DockableBarItem elements that mirror
     * its list group. Lists that are empty are skipped. An item whose component is not a
     * DockableBar still gets an empty DockableBarItem element, which loadContainer later drops
     * because it finds no bar inside it.
     */
    private static void saveContainer(Document document, Element containerElement, DockableBarContainer container, PersistenceUtilsCallback.Save callback) {
        // This replaces the literal side that saveManagerLayout wrote with the container's actual
        // side.
        containerElement.setAttribute("side", "" + container.getSide());
        Iterator iterator = container.getDockableBarList().iterator();
        while (iterator.hasNext()) {
            Object o = iterator.next();
            // Entries that are not a DockableBarList, or that are lists with no items, produce no
            // element.
            if (o instanceof DockableBarList && ((DockableBarList) o).size() > 0) {
                Element child = document.createElement("DockableBarList");
                containerElement.appendChild(child);
                Iterator iterator2 = ((DockableBarList) o).iterator();
                while (iterator2.hasNext()) {
                    Object o2 = iterator2.next();
                    if (o2 instanceof DockableBarItem) {
                        Element listItem = document.createElement("DockableBarItem");
                        child.appendChild(listItem);
                        // loadContainer requires start and skips any item that lacks it. The value
                        // must parse as an int there.
                        listItem.setAttribute("start", "" + ((DockableBarItem) o2).getStart());
                        Component c = ((DockableBarItem) o2).getComponent();
                        if (c instanceof DockableBar) {
                            Element barElement = document.createElement("DockableBar");
                            listItem.appendChild(barElement);
                            saveBar(document, barElement, (DockableBar) c, callback);
                        }
                    }
                }
            }
        }
        if (callback != null) {
            callback.save(document, containerElement, container);
        }
    }

    /**
     * Only the key and, for a CommandBar, the preferred row count are stored here. Where the bar
     * sits comes from the enclosing item or floating container.
     */
    private static void saveBar(Document document, Element element, DockableBar bar, PersistenceUtilsCallback.Save callback) {
        // loadBar finds the bar again by this key alone, so a bar that the manager no longer knows
        // under the key is dropped on load.
        element.setAttribute("key", bar.getKey());
        if (bar instanceof CommandBar) {
            element.setAttribute("preferredRowCount", "" + ((CommandBar) bar).getPreferredRowCount());
        }
        if (callback != null) {
            callback.save(document, element, bar);
        }
    }

    /**
     * Writes one DockableBarContext element for each entry of the manager's context map, in the
     * map's iteration order. The casts below require String keys and DockableBarContext values.
     */
    private static void saveContexts(Document document, Element manager_element, DefaultDockableBarManager manager, PersistenceUtilsCallback.Save callback) {
        Map value_map = manager.getDockableBarContexts();
        Iterator iterator = value_map.keySet().iterator();
        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            DockableBarContext context = (DockableBarContext) value_map.get(key);
            Element context_element = document.createElement("DockableBarContext");
            manager_element.appendChild(context_element);
            context_element.setAttribute("key", key);
            context_element.setAttribute("dockId", "" + context.getDockID());
            context_element.setAttribute("initSide", "" + context.getInitSide());
            context_element.setAttribute("initIndex", "" + context.getInitIndex());
            // Booleans are stored as 1 or 0. loadContext treats any value other than 1, including
            // a missing attribute, as false.
            context_element.setAttribute("initPosition", context.isInitPosition() ? "1" : "0");

            context_element.setAttribute("initMode", "" + context.getInitMode());
            context_element.setAttribute("currentMode", "" + context.getCurrentMode());
            context_element.setAttribute("currentDockSide", "" + context.getCurrentDockSide());
            context_element.setAttribute("dockedWidth", "" + context.getDockedWidth());
            context_element.setAttribute("dockedHeight", "" + context.getDockedHeight());

            // A context's undocked bounds are optional in the same way as the manager's.
            Rectangle bounds = context.getUndockedBounds();
            if (bounds != null) {
                Element bounds_element = document.createElement("UndockedBounds");
                context_element.appendChild(bounds_element);
                bounds_element.setAttribute("x", "" + bounds.x);
                bounds_element.setAttribute("y", "" + bounds.y);
                bounds_element.setAttribute("width", "" + bounds.width);
                bounds_element.setAttribute("height", "" + bounds.height);
            }
            // Up to four previous states are written, one for each kind that is non-null, and each
            // is tagged by its type attribute. loadContext routes every element back to the
            // matching setter by that tag.
            if (context.getHiddenPreviousState() != null) {
                Element previousState = document.createElement("DockableBarPreviousState");
                context_element.appendChild(previousState);
                previousState.setAttribute("type", "hidden");
                savePreviousState(document, previousState, context.getHiddenPreviousState(), callback);
            }
            if (context.getClosePreviousState() != null) {
                Element previousState = document.createElement("DockableBarPreviousState");
                context_element.appendChild(previousState);
                previousState.setAttribute("type", "close");
                savePreviousState(document, previousState, context.getClosePreviousState(), callback);
            }
            if (context.getDockPreviousState() != null) {
                Element previousState = document.createElement("DockableBarPreviousState");
                context_element.appendChild(previousState);
                previousState.setAttribute("type", "dock");
                savePreviousState(document, previousState, context.getDockPreviousState(), callback);
            }
            if (context.getFloatPreviousState() != null) {
                Element previousState = document.createElement("DockableBarPreviousState");
                context_element.appendChild(previousState);
                previousState.setAttribute("type", "float");
                savePreviousState(document, previousState, context.getFloatPreviousState(), callback);
            }

            // The per-context callback runs after the bounds and previous-state children have been
            // added.
            if (callback != null) {
                callback.save(document, context_element, context);
            }
        }
    }

    /**
     * Writes a previous state's scalar fields as attributes, followed by an optional Bounds
     * element, one DockableBarChild per child dock id and one DockableBarParentState per parent
     * state. loadPreviousState reads the same names back, with fcId mapping to
     * floatingContainerId.
     */
    private static void savePreviousState(Document document, Element previousState, DockableBarPreviousState state, PersistenceUtilsCallback.Save callback) {
        previousState.setAttribute("mode", "" + state.mode);
        previousState.setAttribute("dockId", "" + state.dockId);
        previousState.setAttribute("side", "" + state.side);
        previousState.setAttribute("fcId", "" + state.floatingContainerId);
        previousState.setAttribute("start", "" + state.start);
        previousState.setAttribute("row", "" + state.row);
        // Same 1-or-0 convention that loadPreviousState expects for newRow.
        previousState.setAttribute("newRow", state.newRow ? "1" : "0");

        if (state.bounds != null) {
            Rectangle bounds = state.bounds;
            Element bounds_element = document.createElement("Bounds");
            previousState.appendChild(bounds_element);
            bounds_element.setAttribute("x", "" + bounds.x);
            bounds_element.setAttribute("y", "" + bounds.y);
            bounds_element.setAttribute("width", "" + bounds.width);
            bounds_element.setAttribute("height", "" + bounds.height);
        }

        if (state.childDockIds != null) {
            // Each id is written by string concatenation, so any element type is accepted here.
            // loadPreviousState, however, parses every id with Integer.valueOf, and a non-integer
            // makes the whole load reset.
            for (Object dockID : state.childDockIds) {
                Element dockableBarChild = document.createElement("DockableBarChild");
                previousState.appendChild(dockableBarChild);
                dockableBarChild.setAttribute("dockId", "" + dockID);
            }
        }

        if (state.parentStates != null) {
            for (Object anObject : state.parentStates) {
                // Entries of any other type are skipped, and no element is written for them.
                if (anObject instanceof DockableBarPreviousState.DockableBarParentState) {
                    Element dockableBarParentState = document.createElement("DockableBarParentState");
                    previousState.appendChild(dockableBarParentState);
                    dockableBarParentState.setAttribute("ccId", "" + ((DockableBarPreviousState.DockableBarParentState) anObject).ccId);
                    dockableBarParentState.setAttribute("dockId", "" + ((DockableBarPreviousState.DockableBarParentState) anObject).dockId);
                    dockableBarParentState.setAttribute("orientation", "" + ((DockableBarPreviousState.DockableBarParentState) anObject).orientation);
                    if (((DockableBarPreviousState.DockableBarParentState) anObject).childDockIds != null) {
                        for (Object anObject1 : ((DockableBarPreviousState.DockableBarParentState) anObject).childDockIds) {
                            Element dockableBarChild = document.createElement("DockableBarChild");
                            dockableBarParentState.appendChild(dockableBarChild);
                            dockableBarChild.setAttribute("dockId", "" + anObject1);
                        }
                    }
                }
            }
        }

        // The state's callback runs after all of its children have been written.
        if (callback != null) {
            callback.save(document, previousState, state);
        }
    }

    /**
     * Loads dockable bar manager layout from a stream.
     *
     * @param manager the instance of {@link com.jidesoft.action.DefaultDockableBarManager}
     * @param stream  the input stream to be read from.
     * @throws javax.xml.parsers.ParserConfigurationException
     *
     * @throws org.xml.sax.SAXException
     * @throws java.io.IOException
     */
    public static void load(final DefaultDockableBarManager manager, final InputStream stream) throws ParserConfigurationException, SAXException, IOException {
        // A null callback is passed on; the document is parsed in the three-argument overload.
        load(manager, stream, null);
    }

    /**
     * Loads dockable bar manager layout from a stream.
     *
     * @param manager  the instance of {@link com.jidesoft.action.DefaultDockableBarManager}
     * @param stream   the input stream to be read from.
     * @param callback the callback when loading the layout.
     * @throws javax.xml.parsers.ParserConfigurationException
     *
     * @throws org.xml.sax.SAXException
     * @throws java.io.IOException
     */
    public static void load(final DefaultDockableBarManager manager, final InputStream stream, final PersistenceUtilsCallback.Load callback) throws ParserConfigurationException, SAXException, IOException {
        // PersistenceUtils.getDocument parses the stream on the calling thread. Parser and I/O
        // errors are therefore thrown to the caller before the layout changes, and only the step
        // that applies the layout may move to the event dispatch thread.
        load(manager, PersistenceUtils.getDocument(stream), callback);
    }

    /**
     * Loads the the layout from a file into an instance of {@link com.jidesoft.action.DefaultDockableBarManager}.
     *
     * @param manager  the instance of {@link com.jidesoft.action.DefaultDockableBarManager}
     * @param fileName the file name of the file to be loaded.
     * @throws javax.xml.parsers.ParserConfigurationException
     *
     * @throws org.xml.sax.SAXException
     * @throws java.io.IOException
     */
    public static void load(final DefaultDockableBarManager manager, final String fileName) throws ParserConfigurationException, SAXException, IOException {
        // A null callback is passed on; the file is parsed in the three-argument overload.
        load(manager, fileName, null);
    }

    /**
     * Loads the the layout from a file into an instance of {@link com.jidesoft.action.DefaultDockableBarManager}.
     *
     * @param manager  the instance of {@link com.jidesoft.action.DefaultDockableBarManager}
     * @param fileName the file name of the file to be loaded.
     * @param callback the callback when loading the layout.
     * @throws javax.xml.parsers.ParserConfigurationException
     *
     * @throws org.xml.sax.SAXException
     * @throws java.io.IOException
     */
    public static void load(final DefaultDockableBarManager manager, final String fileName, final PersistenceUtilsCallback.Load callback) throws ParserConfigurationException, SAXException, IOException {
        // The file is parsed on the calling thread, so parse and read errors surface here, before
        // anything is applied to the manager.
        load(manager, PersistenceUtils.getDocument(fileName), callback);
    }

    /**
     * Loads the XML document into an instance of {@link com.jidesoft.action.DefaultDockableBarManager}.
     *
     * @param manager  the instance of {@link com.jidesoft.action.DefaultDockableBarManager}
     * @param document the document.
     */
    public static void load(final DefaultDockableBarManager manager, final Document document, final PersistenceUtilsCallback.Load callback) {
        // On the event dispatch thread the layout is applied at once. The boolean that
        // loadManagerLayout returns, false for a missing manager element or a failed load, is not
        // passed back by this method.
        if (SwingUtilities.isEventDispatchThread()) {
            loadManagerLayout(manager, document, callback);
        }
        else {
            // Off the event dispatch thread the load is queued with invokeLater, and this method
            // returns before any layout has changed. Callers that need the new layout must wait
            // until that task has run.
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    loadManagerLayout(manager, document, callback);
                }
            });
        }
    }

    /**
     * Load the manager from XML document.
     *
     * @param manager  the {@link com.jidesoft.action.DefaultDockableBarManager}.
     * @param document the document.
     */
    static boolean loadManagerLayout(DefaultDockableBarManager manager, Document document, PersistenceUtilsCallback.Load callback) {
        // Returns true only when a DockableBarManager element matching the manager's persistence
        // name is found and applied. When none matches, or when any exception escapes the steps
        // below, resetToDefault is called and false is returned. The manager's layout data is
        // cleared before parsing begins.
        Node mainNode = null;
        int i;

        try {
            manager.clearLayoutData();
            // Only the first LayoutPersistence element in the document is searched.
            mainNode = document.getElementsByTagName("LayoutPersistence").item(0);
            Node managerNode = null;
            if (mainNode != null) {
                NodeList managers = mainNode.getChildNodes();
                // The first DockableBarManager child whose persistenceName attribute, null when
                // absent, equals the manager's own name is used; any later match is ignored.
                for (int index = 0; index < managers.getLength(); index++) {
                    Node n = managers.item(index);
                    if ("DockableBarManager".equals(n.getNodeName())) {
                        NamedNodeMap nodeMap = n.getAttributes();
                        String persistenceName = null;
                        for (int jj = 0; jj < nodeMap.getLength(); jj++) {
                            Node nn = nodeMap.item(jj);
                            if ("persistenceName".equals(nn.getNodeName())) {
                                persistenceName = nn.getNodeValue();
                                break;
                            }
                        }
                        if (JideSwingUtilities.equals(persistenceName, manager.getLayoutPersistenceName())) {
                            managerNode = n;
                            break;
                        }
                    }
                }
            }
            if (managerNode != null) {
                // Only version and frameState are taken from the matched element's attributes at
                // this point.
                String version = null;
                String frameState = null;
                // Filled by loadBar with the keys of bars that were found in a saved container or
                // floating container and are not hidden.
                HiddenBarKeySet<String> restoredKeys = new HiddenBarKeySet<>();

                // attribute, version
                NamedNodeMap attr = managerNode.getAttributes();
                for (int l = 0; l < attr.getLength(); l++) {
                    Node attribute = attr.item(l);
                    if ("version".equals(attribute.getNodeName())) {
                        version = attribute.getNodeValue();
                    }
                    else if ("frameState".equals(attribute.getNodeName())) {
                        frameState = attribute.getNodeValue();
                    }
                }
                // Short.valueOf throws on a non-numeric or out-of-range version, which falls into
                // the catch below and resets the manager.
                if (version != null)
                    manager.setVersion(Short.valueOf(version));

                if (frameState != null)
                    manager.frameState = Integer.valueOf(frameState);

                // The list is created only when missing, so the loop below can add restored
                // floating containers to it.
                if (manager.floatingContainers == null)
                    manager.floatingContainers = new FloatingBarContainerList<>();

                NodeList dockableBarContainerNodeList = managerNode.getChildNodes();
                // Children are handled in document order. Because saveManagerLayout writes
                // contexts first, the contexts are already in the map before any container element
                // reaches loadBar.
                for (i = 0; i < dockableBarContainerNodeList.getLength(); i++) {
                    Node node = dockableBarContainerNodeList.item(i);
                    if ("DockableBarContext".equals(node.getNodeName())) {
                        loadContext(document, node, manager.getDockableBarContexts(), callback);
                    }
                    else if ("UndockedBounds".equals(node.getNodeName())) {
                        // parseBounds returns a rectangle with 0 for every coordinate that is
                        // missing from the element.
                        manager.undockedBounds = parseBounds(node);
                    }
                    else if ("DockableBarContainer".equals(node.getNodeName())) {
                        DockableBarContainer container = loadContainer(document, manager, restoredKeys, node, callback);
                        // Only the east, south, west and north sides are assigned; a container with any other or
                        // missing side is built and then dropped, and the missing ones are
                        // recreated empty below.
                        switch (container.getSide()) {
                            // A later element with the same side overwrites this field, so the
                            // last one in the document wins.
                            case SwingConstants.EAST:
                                manager.eastContainer = container;
                                break;
                            case SwingConstants.SOUTH:
                                manager.southContainer = container;
                                break;
                            case SwingConstants.WEST:
                                manager.westContainer = container;
                                break;
                            case SwingConstants.NORTH:
                                manager.northContainer = container;
                                break;
                        }
                    }
                    else if ("FloatingBarContainer".equals(node.getNodeName())) {
                        // loadFloatingContainer returns null when none of the element's bars could
                        // be restored. The instanceof test is false for null, so such a container
                        // is neither shown nor kept.
                        FloatingDockableBarContainer container = loadFloatingContainer(document, manager, restoredKeys, node, callback);
                        if (container instanceof FloatingDockableBarContainer) {
                            container.setVisible(true);
                            manager.floatingContainers.add(container);
                        }
                    }
                }

                // The manager callback runs after all child elements have been applied, but before
                // missing bars are created and empty sides are filled in.
                if (callback != null && managerNode instanceof Element) {
                    callback.load(document, (Element) managerNode, manager);
                }

                // Each key in the context map becomes a name in dockableBarNames. When the manager
                // has no bar for a key and a DockableBarFactory is set, the bar is built by that
                // factory.
                if (manager.getDockableBarContexts() != null) {
                    Set keys = manager.getDockableBarContexts().keySet();
                    // The loop walks a copied array, which keeps it independent of any change the
                    // calls inside make to the map.
                    String[] names = (String[]) keys.toArray(new String[keys.size()]);
                    for (String name : names) {
                        DockableBar cc = manager.getDockableBar(name);
                        if (cc == null) {
                            // try to create it
                            DockableBarFactory factory = manager.getDockableBarFactory();
                            if (factory != null) {
                                // The factory is asked only for bars the manager does not already
                                // have. addDockableBar registers the new bar before its context is
                                // attached below.
                                cc = factory.create(name);
                                manager.addDockableBar(cc);
                            }
                        }
                        if (cc != null) {
                            // The context taken from the map is attached to bars that already
                            // existed and to bars created just above alike.
                            cc.setContext((DockableBarContext) manager.getDockableBarContexts().get(name));
                        }
                        // Names are added unconditionally, so a key with no bar still appears in
                        // dockableBarNames. The update loop below skips any name for which
                        // getDockableBar gives null.
                        manager.dockableBarNames.add(name);
                    }
                }
                // Bars found in saved containers whose bar is not hidden are collected in
                // restoredKeys by loadBar and removed from dockableBarNames here, so the update loop
                // below only touches bars not already placed by a saved container.
                manager.dockableBarNames.removeAll(restoredKeys);

                // Each side without a saved, assigned container gets a new empty container with
                // the matching side. All four fields are then set before they are added to the
                // docking pane.
                if (manager.eastContainer == null) {
                    manager.eastContainer = manager.createDockableBarContainer();
                    manager.eastContainer.setSide(SwingConstants.EAST);
                    manager.eastContainer.invalidate();
                }
                if (manager.southContainer == null) {
                    manager.southContainer = manager.createDockableBarContainer();
                    manager.southContainer.setSide(SwingConstants.SOUTH);
                    manager.southContainer.invalidate();
                }
                if (manager.westContainer == null) {
                    manager.westContainer = manager.createDockableBarContainer();
                    manager.westContainer.setSide(SwingConstants.WEST);
                    manager.westContainer.invalidate();
                }
                if (manager.northContainer == null) {
                    manager.northContainer = manager.createDockableBarContainer();
                    manager.northContainer.setSide(SwingConstants.NORTH);
                    manager.northContainer.invalidate();
                }

            }
            else {
                // No matching manager element was found, so the manager falls back to its default
                // layout and failure is reported.
                manager.resetToDefault();
                return false;
            }

            // Adding with BorderLayout constraints places each container on its own side of the
            // docking pane. This runs only on the successful path.
            manager.getDockingPane().add(manager.eastContainer, BorderLayout.EAST);
            manager.getDockingPane().add(manager.southContainer, BorderLayout.SOUTH);
            manager.getDockingPane().add(manager.westContainer, BorderLayout.WEST);
            manager.getDockingPane().add(manager.northContainer, BorderLayout.NORTH);
            // Walks dockableBarNames from the last entry to the first and calls updateDockableBar
            // for each bar that is present and not hidden.
            for (i = manager.dockableBarNames.size() - 1; i >= 0; i--) {
                DockableBar commandBar = manager.getDockableBar(manager.dockableBarNames.get(i));
                if (commandBar != null) {
                    if (!commandBar.isHidden()) {
                        manager.updateDockableBar(commandBar);
                    }
                }
            }

            // updateLayout and setLayoutLoaded(true) run only after every container and bar is in
            // place. An exception in either of them still lands in the catch and resets the
            // manager.
            manager.updateLayout();
            manager.setLayoutLoaded(true);
            return true;
        }
        catch (Exception e) {
            // Any failure, such as a NumberFormatException from a malformed attribute or a
            // ClassCastException from an unexpected root pane container, makes resetToDefault
            // replace whatever partial state was built.
            manager.resetToDefault();
        }
        return false;
    }

    /**
     * Rebuilds one floating container. Its owner is chosen from the type of the root pane
     * container, bars from its DockableBar children are added to its content pane and floated, and
     * the saved Bounds are applied. When no bar could be restored, the container is disposed and
     * null is returned.
     */
    private static FloatingDockableBarContainer loadFloatingContainer(Document document, DockableBarManager manager, HiddenBarKeySet<String> restoredKeys, Node node, PersistenceUtilsCallback.Load callback) {
        FloatingDockableBarContainer floatingContainer;
        // A root pane container that is neither a Dialog nor an Applet is cast to Frame. Any other
        // type throws ClassCastException, which loadManagerLayout catches and answers with
        // resetToDefault.
        if (manager.getRootPaneContainer() instanceof Dialog)
            floatingContainer = manager.createFloatingDockableBarContainer((Dialog) manager.getRootPaneContainer());
        else if (manager.getRootPaneContainer() instanceof Applet)
            floatingContainer = manager.createFloatingDockableBarContainer(JideSwingUtilities.getFrame((Applet) manager.getRootPaneContainer()));
        else
            floatingContainer = manager.createFloatingDockableBarContainer((Frame) manager.getRootPaneContainer());

        NodeList floatingList = node.getChildNodes();
        for (int k = 0; k < floatingList.getLength(); k++) {
            Node node_floating = floatingList.item(k);
            if ("DockableBar".equals(node_floating.getNodeName())) {
                // loadBar returns null for a missing key or an unknown bar; such an element is
                // passed over.
                final DockableBar bar = loadBar(document, manager, restoredKeys, node_floating, callback);
                if (bar == null) {
                    continue;
                }
                // The bar is added to the content pane before its orientation and floating state
                // are set, so it is already inside this container when setFloating runs.
                floatingContainer.getContentPane().add(bar);
                // Floating bars are always made horizontal here, whatever orientation loadBar
                // derived from the context.
                bar.setOrientation(SwingConstants.HORIZONTAL);
                // Hidden bars stay in the content pane but are not switched to floating. A vetoed
                // change is ignored, and the bar keeps its current mode.
                if (!bar.isHidden()) {
                    try {
                        bar.setFloating();
                    }
                    catch (PropertyVetoException e) {
                    }
                }
            }
            else if ("Bounds".equals(node_floating.getNodeName())) {
                // The saved rectangle, with any missing coordinate as 0, passes through
                // PortingUtils.overlapWithScreenBounds before it becomes the container's bounds. A
                // Bounds element is handled wherever it appears among the children.
                floatingContainer.setBounds(PortingUtils.overlapWithScreenBounds(floatingContainer, parseBounds(node_floating)));
            }
        }
        // Hidden bars count toward the component count because they were added too. The container
        // is empty only when every DockableBar element failed to resolve.
        if (floatingContainer.getContentPane().getComponentCount() == 0) {
            floatingContainer.dispose();
            return null;
        }
        // Only containers that are kept are offered to the callback.
        if (callback != null && node instanceof Element) {
            callback.load(document, (Element) node, floatingContainer);
        }
        return floatingContainer;
    }

    /**
     * Builds a new docked container from a DockableBarContainer element. It reads the side,
     * recreates one DockableBarList per list element inside a single DockableBarListGroup, and
     * docks each resolved bar to match the container's orientation.
     */
    private static DockableBarContainer loadContainer(Document document, DefaultDockableBarManager manager, HiddenBarKeySet<String> restoredKeys, Node node, PersistenceUtilsCallback.Load callback) {
        Node itemNode;
        int k;
        String side = null;
        DockableBarContainer container = manager.createDockableBarContainer();

        NamedNodeMap attributeMap = node.getAttributes();
        for (int j = 0; j < attributeMap.getLength(); j++) {
            itemNode = attributeMap.item(j);
            if ("side".equals(itemNode.getNodeName())) {
                side = itemNode.getNodeValue();
            }
        }

        // Without a side attribute, the container keeps the side that createDockableBarContainer
        // gives it. Integer.valueOf throws on a non-numeric side, which aborts the load.
        if (side != null) {
            container.setSide(Integer.valueOf(side));
        }

        NodeList list = node.getChildNodes();
        DockableBarListGroup group = new DockableBarListGroup(container);
        for (int i = 0; i < list.getLength(); i++) {
            Node commandBarItemNode = list.item(i);
            if ("DockableBarList".equals(commandBarItemNode.getNodeName())) {
                // Every DockableBarList element produces a list in the group, even one whose items
                // all fail to resolve, so an empty list can end up in the group.
                DockableBarList commandBarList = new DockableBarList(group);
                group.add(commandBarList);
                NodeList commandBarItemList = commandBarItemNode.getChildNodes();
                for (k = 0; k < commandBarItemList.getLength(); k++) {
                    Node subitemNode = commandBarItemList.item(k);
                    if ("DockableBarItem".equals(subitemNode.getNodeName())) {
                        String start = null;
                        DockableBar bar = null;

                        NamedNodeMap attributes1 = subitemNode.getAttributes();
                        for (int k1 = 0; k1 < attributes1.getLength(); k1++) {
                            Node itemNode1 = attributes1.item(k1);
                            if ("start".equals(itemNode1.getNodeName())) {
                                start = itemNode1.getNodeValue();
                            }
                        }

                        NodeList commandBarNodeList = subitemNode.getChildNodes();
                        // If an item holds several DockableBar children, the last one read wins.
                        // loadBar still runs for each of them and may record each key as restored.
                        for (int k1 = 0; k1 < commandBarNodeList.getLength(); k1++) {
                            Node dockableBarNode = commandBarNodeList.item(k1);
                            if ("DockableBar".equals(dockableBarNode.getNodeName()))
                                bar = loadBar(document, manager, restoredKeys, dockableBarNode, callback);
                        }

                        // An item is added only when it has both a start attribute and a bar the
                        // manager knows; all others are skipped. The docking call is chosen by the
                        // container's orientation at this point, and a vetoed change is ignored
                        // while the item is still added.
                        if (start != null && bar != null) {
                            try {
                                if (container.getOrientation() == SwingConstants.HORIZONTAL) {
                                    bar.setHoriDocked();
                                }
                                else {
                                    bar.setVertDocked();
                                }
                            }
                            catch (PropertyVetoException e) {
                            }
                            // Integer.valueOf throws on a non-numeric start, which aborts the
                            // whole load through loadManagerLayout's catch.
                            commandBarList.add(new DockableBarItem(bar, Integer.valueOf(start).intValue()));
                        }
                    }
                }
            }
        }
        // The finished group replaces the container's list in a single call, after all the lists
        // have been built.
        container.setDockableBarList(group);
        if (callback != null && node instanceof Element) {
            callback.load(document, (Element) node, container);
        }
        return container;
    }

    /**
     * Resolves a DockableBar element to the manager's existing bar with that key and refreshes its
     * context, orientation, visibility and preferred row count. Returns null when the key
     * attribute is absent or the manager has no such bar; it never creates a bar.
     */
    private static DockableBar loadBar(Document document, DockableBarManager manager, HiddenBarKeySet<String> restoredKeys, Node node, PersistenceUtilsCallback.Load callback) {
        String key = null;
        String preferredRowCount = null;

        NamedNodeMap dockableBarItemAttributeList = node.getAttributes();
        for (int m = 0; m < dockableBarItemAttributeList.getLength(); m++) {
            Node attribute = dockableBarItemAttributeList.item(m);
            if ("key".equals(attribute.getNodeName())) {
                key = attribute.getNodeValue();
            }
            else if ("preferredRowCount".equals(attribute.getNodeName())) {
                preferredRowCount = attribute.getNodeValue();
            }
        }

        if (key == null) {
            return null;
        }

        DockableBar bar = manager.getDockableBar(key);
        if (bar != null) {
            DockableBarContext context = manager.getDockableBarContextOf(key);
            // Orientation follows the context: vertical when the context reports vertical docking,
            // horizontal otherwise. A missing context only prints a message and leaves both the
            // context and the orientation unchanged.
            if (context != null) {
                bar.setContext(context);
                if (context.isVertDocked()) {
                    bar.setOrientation(SwingConstants.VERTICAL);
                }
                else {
                    bar.setOrientation(SwingConstants.HORIZONTAL);
                }
            }
            else {
                System.err.println("DockableBarContext shouldn't be null");
            }
            if (!bar.isHidden()) {
                // Despite the set's type name, the key is recorded only when the bar is not hidden;
                // loadManagerLayout later removes these keys from dockableBarNames so bars already
                // restored into a container are not updated a second time.
                restoredKeys.add(key);
            }
            // Hidden bars are made invisible here, even though the caller may still add them to a
            // container or floating container.
            bar.setVisible(!bar.isHidden());
            // preferredRowCount applies only to a CommandBar, and a non-numeric value throws
            // during the load. On other bars the attribute is ignored.
            if (bar instanceof CommandBar && preferredRowCount != null) {
                ((CommandBar) bar).setPreferredRowCount(Integer.valueOf(preferredRowCount));
            }
            if (callback != null && node instanceof Element) {
                callback.load(document, (Element) node, bar);
            }
        }
        return bar;
    }

    /**
     * Reads the x, y, width and height attributes into a new Rectangle, and each missing attribute
     * stays 0. For example, an element with only width="200" gives x 0, y 0, width 200 and height
     * 0. A non-numeric value throws NumberFormatException.
     */
    private static Rectangle parseBounds(Node node) {
        String x = null;
        String y = null;
        String width = null;
        String height = null;

        NamedNodeMap attributeMap = node.getAttributes();
        for (int m = 0; m < attributeMap.getLength(); m++) {
            Node attribute = attributeMap.item(m);
            if ("x".equals(attribute.getNodeName())) {
                x = attribute.getNodeValue();
            }
            else if ("y".equals(attribute.getNodeName())) {
                y = attribute.getNodeValue();
            }
            else if ("width".equals(attribute.getNodeName())) {
                width = attribute.getNodeValue();
            }
            else if ("height".equals(attribute.getNodeName())) {
                height = attribute.getNodeValue();
            }
        }
        Rectangle rectangle = new Rectangle();
        if (x != null) {
            rectangle.x = Integer.valueOf(x);
        }
        if (y != null) {
            rectangle.y = Integer.valueOf(y);
        }
        if (width != null) {
            rectangle.width = Integer.valueOf(width);
        }
        if (height != null) {
            rectangle.height = Integer.valueOf(height);
        }
        return rectangle;
    }

    /**
     * Parses one DockableBarContext element into a new context, including its undocked bounds and
     * up to four typed previous states. It stores the context in the map under its key and returns
     * that key.
     */
    private static String loadContext(Document document, Node context_node, Map<String, DockableBarContext> dockableBarContextMap, PersistenceUtilsCallback.Load callback) {
        DockableBarContext context = new DockableBarContext();
        String key = null;
        String dock_id = null;
        String init_side = null;
        String init_index = null;
        String init_position = null;
        String init_mode = null;
        String current_mode = null;
        String current_dock_side = null;
        String docked_width = null;
        String docked_height = null;

        NamedNodeMap attributeMap = context_node.getAttributes();
        for (int j = 0; j < attributeMap.getLength(); j++) {
            Node attribute = attributeMap.item(j);
            // Attributes are only collected here. The setters run after the child elements have
            // been parsed, and unknown attribute names are ignored.
            if ("key".equals(attribute.getNodeName()))
                key = attribute.getNodeValue();
            else if ("dockId".equals(attribute.getNodeName()))
                dock_id = attribute.getNodeValue();
            else if ("initSide".equals(attribute.getNodeName()))
                init_side = attribute.getNodeValue();
            else if ("initIndex".equals(attribute.getNodeName()))
                init_index = attribute.getNodeValue();
            else if ("initPosition".equals(attribute.getNodeName()))
                init_position = attribute.getNodeValue();
            else if ("initMode".equals(attribute.getNodeName()))
                init_mode = attribute.getNodeValue();
            else if ("currentMode".equals(attribute.getNodeName()))
                current_mode = attribute.getNodeValue();
            else if ("currentDockSide".equals(attribute.getNodeName()))
                current_dock_side = attribute.getNodeValue();
            else if ("dockedWidth".equals(attribute.getNodeName()))
                docked_width = attribute.getNodeValue();
            else if ("dockedHeight".equals(attribute.getNodeName()))
                docked_height = attribute.getNodeValue();
        }
        NodeList propertyNodeList = context_node.getChildNodes();
        for (int j1 = 0; j1 < propertyNodeList.getLength(); j1++) {
            Node mode_node = propertyNodeList.item(j1);
            if ("UndockedBounds".equals(mode_node.getNodeName())) {
                context.setUndockedBounds(parseBounds(mode_node));
            }
            else if ("DockableBarPreviousState".equals(mode_node.getNodeName())) {
                NamedNodeMap statemap = mode_node.getAttributes();
                for (int p = 0; p < statemap.getLength(); p++) {
                    Node attr = statemap.item(p);
                    if ("type".equals(attr.getNodeName())) {
                        String value = attr.getNodeValue();
                        // An unrecognised type value leaves the element unused, and a second
                        // element with the same type replaces the state from the first.
                        if ("hidden".equals(value)) {
                            context.setHiddenPreviousState(loadPreviousState(document, mode_node, callback));
                        }
                        else if ("dock".equals(value)) {
                            context.setDockPreviousState(loadPreviousState(document, mode_node, callback));
                        }
                        else if ("close".equals(value)) {
                            context.setClosePreviousState(loadPreviousState(document, mode_node, callback));
                        }
                        else if ("float".equals(value)) {
                            context.setFloatPreviousState(loadPreviousState(document, mode_node, callback));
                        }
                    }
                }
            }
        }
        // Each numeric setter runs only when its attribute was present, so a missing value keeps
        // the default of a freshly created DockableBarContext.
        if (dock_id != null) context.setDockID(Integer.valueOf(dock_id));
        if (init_side != null) context.setInitSide(Integer.valueOf(init_side));
        if (init_index != null) context.setInitIndex(Integer.valueOf(init_index));
        // initPosition is always set: it is true only for the exact string 1, and false when the
        // attribute is missing.
        context.setInitPosition("1".equals(init_position));
        if (init_mode != null) context.setInitMode(Integer.valueOf(init_mode));
        if (current_mode != null) context.setCurrentMode(Integer.valueOf(current_mode));
        if (current_dock_side != null) context.setCurrentDockSide(Integer.valueOf(current_dock_side));
        if (docked_width != null) context.setDockedWidth(Integer.valueOf(docked_width));
        if (docked_height != null) context.setDockedHeight(Integer.valueOf(docked_height));
        // When the map already holds a context under this key, its init values win over the parsed
        // ones. For example, if the map has initSide 1 and the file says initSide 3, the stored
        // context ends up with initSide 1. The file's init values apply only to keys that were not
        // yet in the map.
        Object value = dockableBarContextMap.remove(key);
        if (value instanceof DockableBarContext) {
            // keep the init values of the previous context
            context.setInitIndex(((DockableBarContext) value).getInitIndex());
            context.setInitMode(((DockableBarContext) value).getInitMode());
            context.setInitSide(((DockableBarContext) value).getInitSide());
            context.setInitSubindex(((DockableBarContext) value).getInitSubindex());
        }
        // The new object replaces any earlier context under this key, and loadManagerLayout later
        // attaches it to the bar with setContext.
        dockableBarContextMap.put(key, context);

        if (callback != null && context_node instanceof Element) {
            callback.load(document, (Element) context_node, context);
        }

        // loadManagerLayout ignores the returned key.
        return key;
    }

    /**
     * Parses one DockableBarPreviousState element: its scalar attributes, an optional Bounds, its
     * child dock ids and its parent states. The state is then offered to the callback.
     */
    private static DockableBarPreviousState loadPreviousState(Document document, Node mode_node, PersistenceUtilsCallback.Load callback) {
        DockableBarPreviousState state = new DockableBarPreviousState();
        NamedNodeMap previousStateAttributeMap = mode_node.getAttributes();
        for (int p = 0; p < previousStateAttributeMap.getLength(); p++) {
            Node attr = previousStateAttributeMap.item(p);
            if ("mode".equals(attr.getNodeName())) {
                // Integer.valueOf throws NumberFormatException on a malformed value, which aborts
                // the whole layout load. Attributes that are absent leave the state's default
                // field values in place.
                state.mode = Integer.valueOf(attr.getNodeValue());
            }
            else if ("dockId".equals(attr.getNodeName())) {
                state.dockId = Integer.valueOf(attr.getNodeValue());
            }
            else if ("start".equals(attr.getNodeName())) {
                state.start = Integer.valueOf(attr.getNodeValue());
            }
            else if ("side".equals(attr.getNodeName())) {
                state.side = Integer.valueOf(attr.getNodeValue());
            }
            else if ("row".equals(attr.getNodeName())) {
                state.row = Integer.valueOf(attr.getNodeValue());
            }
            else if ("newRow".equals(attr.getNodeName())) {
                // Only the exact string 1 gives true, which matches what savePreviousState writes.
                state.newRow = "1".equals(attr.getNodeValue());
            }
            else if ("fcId".equals(attr.getNodeName())) {
                state.floatingContainerId = Integer.valueOf(attr.getNodeValue());
            }
        }
        // Both lists are always replaced with new lists, so a loaded state never has null child
        // ids or parent states, even where the saved state had null and no elements were written.
        state.childDockIds = new ArrayList();
        state.parentStates = new ArrayList();
        NodeList childNodes = mode_node.getChildNodes();
        for (int n = 0; n < childNodes.getLength(); n++) {
            Node childNode = childNodes.item(n);
            if ("Bounds".equals(childNode.getNodeName())) {
                // A second Bounds child would replace the rectangle parsed from the first.
                state.bounds = parseBounds(childNode);
            }
            else if ("DockableBarChild".equals(childNode.getNodeName())) {
                NamedNodeMap attributeMap = childNode.getAttributes();
                for (int j1 = 0; j1 < attributeMap.getLength(); j1++) {
                    Node attribute = attributeMap.item(j1);
                    if ("dockId".equals(attribute.getNodeName())) {
                        state.childDockIds.add(Integer.valueOf(attribute.getNodeValue()));
                    }
                }
            }
            else if ("DockableBarParentState".equals(childNode.getNodeName())) {
                // Parent states are kept in document order, matching the order in which
                // savePreviousState wrote them.
                state.parentStates.add(loadParentState(childNode));
            }
        }

        if (callback != null && mode_node instanceof Element) {
            callback.load(document, (Element) mode_node, state);
        }

        return state;
    }

    /**
     * Reads one DockableBarParentState element: its ccId, dockId and orientation attributes, plus
     * the dock ids of its DockableBarChild elements in document order. The child list is always a
     * new list, even when there are no children, and a non-numeric value throws.
     */
    private static DockableBarPreviousState.DockableBarParentState loadParentState(Node childNode) {
        DockableBarPreviousState.DockableBarParentState parentState = new DockableBarPreviousState.DockableBarParentState();
        NamedNodeMap attributeMap1 = childNode.getAttributes();
        for (int j2 = 0; j2 < attributeMap1.getLength(); j2++) {
            Node parentState_attribute = attributeMap1.item(j2);
            if ("ccId".equals(parentState_attribute.getNodeName())) {
                parentState.ccId = Integer.valueOf(parentState_attribute.getNodeValue());
            }
            else if ("dockId".equals(parentState_attribute.getNodeName())) {
                parentState.dockId = Integer.valueOf(parentState_attribute.getNodeValue());
            }
            else if ("orientation".equals(parentState_attribute.getNodeName())) {
                parentState.orientation = Integer.valueOf(parentState_attribute.getNodeValue());
            }
        }
        parentState.childDockIds = new ArrayList();
        NodeList childNodes1 = childNode.getChildNodes();
        for (int j3 = 0; j3 < childNodes1.getLength(); j3++) {
            Node parentState_childNode = childNodes1.item(j3);
            if ("DockableBarChild".equals(parentState_childNode.getNodeName())) {
                NamedNodeMap attributeMap2 = parentState_childNode.getAttributes();
                for (int k1 = 0; k1 < attributeMap2.getLength(); k1++) {
                    Node parentState_child_attribute = attributeMap2.item(k1);
                    if ("dockId".equals(parentState_child_attribute.getNodeName())) {
                        parentState.childDockIds.add(Integer.valueOf(parentState_child_attribute.getNodeValue()));
                    }
                }
            }
        }
        return parentState;
    }
}
