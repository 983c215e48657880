package com.selnerio.jdbc;

/**
 * A growable stack of ints.
 */
final class IntStack {
    private int size;
    private int[] items;

    IntStack(Connection c) {
        size = 0;
    }

    /**
     * Puts an item on the stack. 
     */
    final synchronized void add(int i) {
        // Capacity grows to twice the size plus 10. For example, a full stack of 10 grows to 30.
        if (items == null || size + 1 > items.length) {
            int[] temp = new int[(size << 1) + 10];
            if (size > 0)
                System.arraycopy(items, 0, temp, 0, size);
            items = temp;
        }
        items[size++] = i;
    }
    /**
     * Removes an item from the stack, moving the top item into its place.
     */
    final synchronized void remove(int i) {
        for (int p = 0; p < size - 1; p++)
            if (items[p] == i) {
                items[p] = items[--size];
                return;
            }
        if (items[size - 1] == i)
            size--;
    }
    /**
     * Removes the top item from the stack.
     * If the stack is empty, zero is returned.
     *
     * @return   the top item on the stack
     */
    final synchronized int poll() {
        // A zero return is ambiguous when 0 has itself been pushed.
        if (size == 0)
            return 0;
        else
            return items[--size];
    }
}
