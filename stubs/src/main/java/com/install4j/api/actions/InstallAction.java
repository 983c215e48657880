// Stand-in for an installer action: a marker handed to action scripts.
package com.install4j.api.actions;

public class InstallAction {
}
