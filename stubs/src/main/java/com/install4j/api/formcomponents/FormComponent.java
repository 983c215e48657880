// Stand-in for an installer form component: only its visibility.
package com.install4j.api.formcomponents;

public class FormComponent {
    private boolean visible = true;

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    public boolean isVisible() {
        return visible;
    }
}
