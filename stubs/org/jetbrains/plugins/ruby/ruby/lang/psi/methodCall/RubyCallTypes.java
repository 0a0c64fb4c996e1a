// Stand-in for the Ruby plug-in's RubyCallTypes: hands the elements a call declares at an argument to a processor; without the Ruby plug-in's symbols there are none.
package org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall;

import com.intellij.psi.PsiElement;
import com.intellij.util.Processor;
import org.jetbrains.annotations.NotNull;

public final class RubyCallTypes {
  private RubyCallTypes() {
  }

  public static void processElementsAtArgument(@NotNull RCall call, @NotNull PsiElement argument, @NotNull PsiElement context,
                                               @NotNull Processor<? super PsiElement> processor) {
  }
}
