/*
 * Holds the placement state of one dockable bar as plain fields with getters and setters: its
 * default side, row, order and mode, its current mode and dock side, its sizes, its floating
 * bounds and four saved previous states. Nothing here checks a value or keeps fields consistent
 * with each other, and changing a field does not move the bar; the manager reads the fields and
 * applies them. DockableBar reads currentMode to answer isHidden, and writes it after firing its
 * vetoable mode change.
 */
package com.jidesoft.action;

import java.awt.Rectangle;

import javax.swing.SwingConstants;

/**
 * Where a bar is and where it started: its mode, its side, and the states it had before it was
 * last hidden, closed, docked or floated.
 */
public class DockableBarContext {
    /**
     * Mode values held in initMode and currentMode; they are package-private, so only classes of
     * this package can name them.
     */
    static final int STATE_HORI_DOCKED = 0;
    static final int STATE_VERT_DOCKED = 1;
    static final int STATE_FLOATING = 2;
    static final int STATE_HIDDEN = 3;

    private int dockID;
    private int initSide = SwingConstants.NORTH;
    private int initIndex;
    private int initSubindex;
    private int initMode = STATE_HORI_DOCKED;
    private boolean initPosition;
    /**
     * Starts equal to initMode, so a new context reports a bar horizontally docked on the north
     * side; DockableBar.setMode writes it only after its vetoable change goes through, so a vetoed
     * change leaves it as it was.
     */
    private int currentMode = STATE_HORI_DOCKED;
    /**
     * Kept apart from currentMode; on EAST or WEST a side container lays its rows out vertically
     * even when the mode says horizontally docked.
     */
    private int currentDockSide = SwingConstants.NORTH;
    private int dockedWidth;
    private int dockedHeight;
    /**
     * Null until set, as are the four previous states below.
     */
    private Rectangle undockedBounds;
    private DockableBarPreviousState hiddenPreviousState;
    private DockableBarPreviousState closePreviousState;
    private DockableBarPreviousState dockPreviousState;
    private DockableBarPreviousState floatPreviousState;

    /**
     * False for horizontal docking, floating and hidden alike, since only one mode value matches.
     */
    public boolean isVertDocked() {
        return currentMode == STATE_VERT_DOCKED;
    }

    public int getDockID() {
        return dockID;
    }

    public void setDockID(int dockID) {
        this.dockID = dockID;
    }

    /**
     * The side the bar is placed on by the default layout.
     */
    public int getInitSide() {
        return initSide;
    }

    public void setInitSide(int initSide) {
        this.initSide = initSide;
    }

    /**
     * The row the bar is placed in on its side.
     */
    public int getInitIndex() {
        return initIndex;
    }

    public void setInitIndex(int initIndex) {
        this.initIndex = initIndex;
    }

    /**
     * The bar's order within its row in the default layout.
     */
    public int getInitSubindex() {
        return initSubindex;
    }

    public void setInitSubindex(int initSubindex) {
        this.initSubindex = initSubindex;
    }

    public int getInitMode() {
        return initMode;
    }

    public void setInitMode(int initMode) {
        this.initMode = initMode;
    }

    public boolean isInitPosition() {
        return initPosition;
    }

    public void setInitPosition(boolean initPosition) {
        this.initPosition = initPosition;
    }

    public int getCurrentMode() {
        return currentMode;
    }

    public void setCurrentMode(int currentMode) {
        this.currentMode = currentMode;
    }

    public int getCurrentDockSide() {
        return currentDockSide;
    }

    public void setCurrentDockSide(int currentDockSide) {
        this.currentDockSide = currentDockSide;
    }

    public int getDockedWidth() {
        return dockedWidth;
    }

    public void setDockedWidth(int dockedWidth) {
        this.dockedWidth = dockedWidth;
    }

    public int getDockedHeight() {
        return dockedHeight;
    }

    public void setDockedHeight(int dockedHeight) {
        this.dockedHeight = dockedHeight;
    }

    /**
     * The bounds of the bar's window while it floats.
     */
    public Rectangle getUndockedBounds() {
        return undockedBounds;
    }

    public void setUndockedBounds(Rectangle undockedBounds) {
        this.undockedBounds = undockedBounds;
    }

    public DockableBarPreviousState getHiddenPreviousState() {
        return hiddenPreviousState;
    }

    public void setHiddenPreviousState(DockableBarPreviousState hiddenPreviousState) {
        this.hiddenPreviousState = hiddenPreviousState;
    }

    public DockableBarPreviousState getClosePreviousState() {
        return closePreviousState;
    }

    public void setClosePreviousState(DockableBarPreviousState closePreviousState) {
        this.closePreviousState = closePreviousState;
    }

    public DockableBarPreviousState getDockPreviousState() {
        return dockPreviousState;
    }

    public void setDockPreviousState(DockableBarPreviousState dockPreviousState) {
        this.dockPreviousState = dockPreviousState;
    }

    public DockableBarPreviousState getFloatPreviousState() {
        return floatPreviousState;
    }

    public void setFloatPreviousState(DockableBarPreviousState floatPreviousState) {
        this.floatPreviousState = floatPreviousState;
    }
}
