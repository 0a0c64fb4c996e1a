// Stand-in for the Ruby plug-in's SymbolUtil: finds the symbol of a declaration in the Ruby symbol model, which the stand-in host does not build.
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class SymbolUtil {
  private SymbolUtil() {
  }

  /** Without the Ruby symbol model no declaration has a symbol. */
  public static @Nullable Symbol getSymbolByContainer(@NotNull PsiElement container) {
    return null;
  }
}
