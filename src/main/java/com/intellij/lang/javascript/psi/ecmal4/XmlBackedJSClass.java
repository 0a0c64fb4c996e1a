package com.intellij.lang.javascript.psi.ecmal4;

/**
 * An ActionScript class declared by the root tag of an MXML or FXG file.
 */
public interface XmlBackedJSClass extends JSClass {
}
