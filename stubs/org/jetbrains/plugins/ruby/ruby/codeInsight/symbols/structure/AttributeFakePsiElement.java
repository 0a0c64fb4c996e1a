// Stand-in for the Ruby plug-in's AttributeFakePsiElement: an attribute declared by an attr_* call, shown as an element of its own.
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.psi.PsiNameIdentifierOwner;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public interface AttributeFakePsiElement extends PsiNameIdentifierOwner {
  /** The attr_* call that declares the attribute. */
  @NotNull RCall getCall();
}
