package com.jidesoft.action;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.SwingConstants;

/**
 * Holds the docked bars of one side (a SwingConstants side: NORTH, EAST, SOUTH or WEST) in rows.
 * Along a row each bar sits at its start offset, or right after the bar before it.
 */
public class DockableBarContainer extends JComponent {
    private int side;
    /**
     * Replaced by setDockableBarList when a layout loads.
     */
    private DockableBarListGroup group = new DockableBarListGroup(this);

    public int getSide() {
        return side;
    }

    public void setSide(int side) {
        this.side = side;
    }

    /**
     * SwingConstants.HORIZONTAL when the rows run across (north, south), SwingConstants.VERTICAL
     * when they run down (east, west).
     */
    public int getOrientation() {
        return side == SwingConstants.EAST || side == SwingConstants.WEST ? SwingConstants.VERTICAL : SwingConstants.HORIZONTAL;
    }

    public DockableBarListGroup getDockableBarList() {
        return group;
    }

    public void setDockableBarList(DockableBarListGroup group) {
        this.group = group;
        revalidate();
    }

    public void doLayout() {
        layoutRows(true);
    }

    public Dimension getPreferredSize() {
        // Same walk as doLayout but without stretch, so a stretched bar asks only for its
        // preferred length.
        return layoutRows(false);
    }

    /**
     * Places the bars (when place is set) and returns the size the rows take.
     */
    private Dimension layoutRows(boolean place) {
        boolean across = getOrientation() == SwingConstants.HORIZONTAL;
        // Used only to stretch bars while placing.
        int length = across ? getWidth() : getHeight();
        int offset = 0;
        int longest = 0;
        for (DockableBarList row : group) {
            int position = 0;
            int thickness = 0;
            for (DockableBarItem item : row) {
                Component c = item.getComponent();
                Dimension size = c.getPreferredSize();
                // A bar starts at its start offset or right after the previous bar, whichever is
                // further; a 100-wide bar at start 0 and an 80-wide one at start 50 take 0..100
                // and 100..180.
                position = Math.max(position, item.getStart());
                int extent = across ? size.width : size.height;
                if (place && c instanceof DockableBar && ((DockableBar) c).stretch) {
                    // Stretch fills to the container's edge; with width 300 and position 100 the
                    // extent grows to 200.
                    extent = Math.max(extent, length - position);
                }
                int depth = across ? size.height : size.width;
                if (place) {
                    if (across) {
                        c.setBounds(position, offset, extent, depth);
                    }
                    else {
                        c.setBounds(offset, position, depth, extent);
                    }
                }
                position += extent;
                thickness = Math.max(thickness, depth);
            }
            longest = Math.max(longest, position);
            // Each row is as thick as its thickest bar, and the next row starts below it.
            offset += thickness;
        }
        return across ? new Dimension(longest, offset) : new Dimension(offset, longest);
    }
}
