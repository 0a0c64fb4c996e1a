// Stand-in for the Ruby plug-in's RModule: a Ruby module definition.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules;

import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RMethodHolder;

public interface RModule extends PsiNameIdentifierOwner, RContainer, RMethodHolder {
  /** Whether the module only groups other classes and modules. */
  boolean isNamespace();
}
