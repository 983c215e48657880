// Stand-in for the installer's utility class: the platform test, answered from the running OS.
package com.install4j.api;

public class Util {
    public static boolean isWindows() {
        return System.getProperty("os.name", "").startsWith("Windows");
    }
}
