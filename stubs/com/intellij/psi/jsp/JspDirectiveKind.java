// Stand-in for the JSP plug-in's JspDirectiveKind: the kinds of JSP directives (pages and tag files).
package com.intellij.psi.jsp;

public enum JspDirectiveKind {
  PAGE, INCLUDE, TAGLIB, TAG, ATTRIBUTE, VARIABLE
}
