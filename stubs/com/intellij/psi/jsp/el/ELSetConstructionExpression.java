// Stand-in for the JSP plug-in's EL PSI interface ELSetConstructionExpression: the members the project's EL PSI implements.
package com.intellij.psi.jsp.el;

import org.jetbrains.annotations.NotNull;

public interface ELSetConstructionExpression extends ELExpression {
  @NotNull
  ELDataList getELDataList();
}
