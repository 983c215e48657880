package com.jidesoft.action;

import java.util.ArrayList;

/**
 * The floating containers of a manager.
 */
public class FloatingBarContainerList<T> extends ArrayList<T> {
}
