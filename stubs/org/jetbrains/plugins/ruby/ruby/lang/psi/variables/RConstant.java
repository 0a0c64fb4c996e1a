// Stand-in for the Ruby plug-in's RConstant: a constant name in a Ruby tree.
package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RConstant extends RPsiElement, PsiNamedElement {
  /** Whether the constant is assigned here rather than read. */
  boolean isDeclaration();
}
