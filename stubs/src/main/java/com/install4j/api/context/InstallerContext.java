// Stand-in for the installer's context during installation.
package com.install4j.api.context;

import java.util.Map;

public class InstallerContext extends Context {
    public InstallerContext(Map<String, Boolean> variables, boolean unattended) {
        super(variables, unattended);
    }
}
