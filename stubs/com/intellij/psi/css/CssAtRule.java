// Stand-in for the CSS plug-in's at-rule element (e.g. "@apply ..."); getName() gives the at-sign form.
package com.intellij.psi.css;

import com.intellij.psi.PsiElement;

public interface CssAtRule extends PsiElement {
  String getName();
}
