// Stand-in for the JSP plug-in's EL PSI interface ELLambdaExpression: the members the project's EL PSI implements.
package com.intellij.psi.jsp.el;

import java.util.List;

public interface ELLambdaExpression extends ELExpression {
  List<ELVariable> getVariables();
}
