// Stand-in for the Ruby plug-in's RMethod: a Ruby method definition.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods;

import com.intellij.psi.PsiNameIdentifierOwner;

public interface RMethod extends PsiNameIdentifierOwner {
}
