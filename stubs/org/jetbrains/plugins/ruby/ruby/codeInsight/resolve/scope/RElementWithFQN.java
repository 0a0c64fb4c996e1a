// Stand-in for the Ruby plug-in's RElementWithFQN: a Ruby element reached by a qualified name (a class or module).
package org.jetbrains.plugins.ruby.ruby.codeInsight.resolve.scope;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;

public interface RElementWithFQN extends PsiElement {
  @NotNull FQN getFqn();

  /** The qualified name with the classes and modules the element is nested in. */
  @NotNull FQN getFqnWithNesting();
}
