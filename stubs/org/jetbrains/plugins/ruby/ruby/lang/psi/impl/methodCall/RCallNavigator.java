// Stand-in for the Ruby plug-in's RCallNavigator: the call an element is an argument of.
package org.jetbrains.plugins.ruby.ruby.lang.psi.impl.methodCall;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.psi.RPossibleCall;
import org.jetbrains.plugins.ruby.ruby.lang.psi.methodCall.RCall;

public final class RCallNavigator {
  private RCallNavigator() {
  }

  public static @Nullable RCall getByRArgument(@NotNull PsiElement argument) {
    return PsiTreeUtil.getParentOfType(argument, RCall.class);
  }

  /** The whole call a possible call's name belongs to (`Arr.new(3).last` for `last`), else the element itself. */
  public static @NotNull PsiElement getRealCall(@NotNull RPossibleCall possibleCall) {
    PsiElement parent = possibleCall.getParent();
    return parent instanceof RCall ? parent : possibleCall;
  }
}
