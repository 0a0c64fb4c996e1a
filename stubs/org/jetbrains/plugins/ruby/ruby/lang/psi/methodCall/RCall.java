// Stand-in for the Ruby plug-in's RCall: a Ruby method call with its call type.
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

public interface RCall extends PsiElement {
  @NotNull RubyCallType getCallType();
}
