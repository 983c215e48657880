// Stand-in for the document framework's pane: a panel holding one tabbed pane of documents, shaped by a customizer.
package com.jidesoft.document;

import com.jidesoft.swing.JideTabbedPane;

import java.awt.BorderLayout;

import javax.swing.JPanel;

public class DocumentPane extends JPanel {
    public interface TabbedPaneCustomizer {
        void customize(JideTabbedPane tabbedPane);
    }

    private final JideTabbedPane tabbedPane = new JideTabbedPane();

    public DocumentPane() {
        super(new BorderLayout());
        add(tabbedPane);
    }

    public JideTabbedPane getTabbedPane() {
        return tabbedPane;
    }

    public void setTabbedPaneCustomizer(TabbedPaneCustomizer customizer) {
        customizer.customize(tabbedPane);
    }
}
