package com.jidesoft.plaf.eclipse;

import com.jidesoft.action.CommandBar;
import org.junit.jupiter.api.Test;

import javax.swing.UIManager;
import javax.swing.plaf.ComponentUI;

import static org.junit.jupiter.api.Assertions.*;

class EclipseCommandBarUITest {
    @Test
    void everyCallGivesANewDelegate() {
        CommandBar bar = new CommandBar("bar");
        ComponentUI ui = EclipseCommandBarUI.createUI(bar);
        assertInstanceOf(EclipseCommandBarUI.class, ui);
        assertNotSame(ui, EclipseCommandBarUI.createUI(bar));
        assertNull(bar.getUI()); // none registered
        UIManager.put("CommandBarUI", EclipseCommandBarUI.class.getName());
        try {
            bar.updateUI();
            ui = bar.getUI();
            assertInstanceOf(EclipseCommandBarUI.class, ui);
            bar.updateUI();
            assertNotSame(ui, bar.getUI());
            assertInstanceOf(EclipseCommandBarUI.class, new CommandBar("other").getUI());
        }
        finally {
            UIManager.put("CommandBarUI", null);
        }
    }
}
