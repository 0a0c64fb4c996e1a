// Stand-in for the Ruby plug-in's RAssignmentExpression: an assignment `target = value`.
package org.jetbrains.plugins.ruby.ruby.lang.psi.expressions;

import com.intellij.psi.PsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RAssignmentExpression extends RPsiElement {
  /** The assigned target. */
  PsiElement getObject();
}
