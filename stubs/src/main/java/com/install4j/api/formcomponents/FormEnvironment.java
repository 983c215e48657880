// Stand-in for the installer's form environment: a marker handed to form scripts.
package com.install4j.api.formcomponents;

public class FormEnvironment {
}
