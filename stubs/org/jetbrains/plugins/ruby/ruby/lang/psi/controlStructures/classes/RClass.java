// Stand-in for the Ruby plug-in's RClass: a Ruby class definition.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes;

import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;

public interface RClass extends PsiNameIdentifierOwner, RContainer, RMethodHolder {
  /** The qualified name with the classes and modules the class is nested in. */
  @NotNull FQN getFqnWithNesting();
}
