// Stand-in for the CSS plug-in's CssStylesheet: the top element of a stylesheet.
package com.intellij.psi.css;

public interface CssStylesheet extends CssElement {
}
