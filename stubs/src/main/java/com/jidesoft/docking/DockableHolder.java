// Stand-in for the docking framework's holder interface: a container that owns a docking manager.
package com.jidesoft.docking;

public interface DockableHolder {
    DockingManager getDockingManager();
}
