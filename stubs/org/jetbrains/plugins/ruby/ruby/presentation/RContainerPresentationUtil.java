// Stand-in for the Ruby plug-in's RContainerPresentationUtil: how Ruby classes, modules and symbols are named to the user.
package org.jetbrains.plugins.ruby.ruby.presentation;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.fqn.FQN;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

public final class RContainerPresentationUtil {
  private RContainerPresentationUtil() {
  }

  /** The name as written in Ruby: {@code A::B}. */
  public static @NotNull String getHumanizedFQN(@NotNull FQN fqn) {
    return fqn.toString();
  }

  public static @Nullable String getPresentableSymbolName(@NotNull Symbol symbol, @Nullable PsiElement invocationPoint) {
    return symbol.getName();
  }
}
