// Stand-in for the Ruby plug-in's RCallNavigator: the call an element is an argument of.
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public final class RCallNavigator {
  private RCallNavigator() {
  }

  public static @Nullable RCall getByRArgument(@NotNull PsiElement argument) {
    return PsiTreeUtil.getParentOfType(argument, RCall.class);
  }
}
