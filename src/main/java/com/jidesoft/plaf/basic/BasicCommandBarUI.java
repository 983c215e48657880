package com.jidesoft.plaf.basic;

import javax.swing.plaf.ComponentUI;

/**
 * Base UI delegate of command bars; the look-and-feel delegates extend it.
 */
public class BasicCommandBarUI extends ComponentUI {
}
