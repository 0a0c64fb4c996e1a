// Stand-in for the Ruby plug-in's RField: a class or instance variable of a Ruby class.
package org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields;

import com.intellij.psi.PsiNamedElement;

public interface RField extends PsiNamedElement {
}
