package com.jidesoft.action;

import java.util.HashSet;

/**
 * Keys of bars collected while a layout loads.
 */
public class HiddenBarKeySet<T> extends HashSet<T> {
}
