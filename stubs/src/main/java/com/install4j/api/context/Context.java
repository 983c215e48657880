// Stand-in for the installer's context: named boolean variables and the unattended flag.
package com.install4j.api.context;

import java.util.HashMap;
import java.util.Map;

public class Context {
    private final Map<String, Boolean> variables = new HashMap<>();
    private final boolean unattended;

    public Context(Map<String, Boolean> variables, boolean unattended) {
        this.variables.putAll(variables);
        this.unattended = unattended;
    }

    public boolean getBooleanVariable(String name) {
        return Boolean.TRUE.equals(variables.get(name));
    }

    public boolean isUnattended() {
        return unattended;
    }
}
