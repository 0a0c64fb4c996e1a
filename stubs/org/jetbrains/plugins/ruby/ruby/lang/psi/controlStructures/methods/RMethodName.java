// Stand-in for the Ruby plug-in's RMethodName: the name part of a method definition.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import com.intellij.psi.PsiNamedElement;

public interface RMethodName extends PsiNamedElement {
}
