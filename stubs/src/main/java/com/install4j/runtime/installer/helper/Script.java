// Stand-in for the installer's script base class: the installer calls evaluate with the script's arguments.
package com.install4j.runtime.installer.helper;

public abstract class Script {
    protected abstract Object evaluate(Object[] args) throws Exception;
}
