// Stand-in for the JSP plug-in's EL PSI interface ELExpressionHolder: the members the project's EL PSI implements.
package com.intellij.psi.jsp.el;


public interface ELExpressionHolder extends ELExpression {
  boolean isJSFELHolder();
}
