// Stand-in for the Ruby plug-in's RIdentifier: a local variable or parameter name in a Ruby tree.
package org.jetbrains.plugins.ruby.ruby.lang.psi.variables;

import com.intellij.psi.PsiNamedElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RIdentifier extends RPsiElement, PsiNamedElement {
}
