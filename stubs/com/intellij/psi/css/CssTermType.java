// Stand-in for the CSS plug-in's CssTermType: the kind of value a CSS term stands for.
package com.intellij.psi.css;

public enum CssTermType {
  AS_NEEDED
}
