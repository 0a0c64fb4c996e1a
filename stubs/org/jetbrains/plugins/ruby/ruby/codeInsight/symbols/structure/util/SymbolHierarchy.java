// Stand-in for the Ruby plug-in's SymbolHierarchy: the superclasses and included modules of a Ruby symbol.
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.util;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.Symbol;

import java.util.List;

public final class SymbolHierarchy {
  private SymbolHierarchy() {
  }

  /** An ancestor in the hierarchy. */
  public interface Ancestor {
    @NotNull Symbol getSymbol();
  }

  /** Without the Ruby symbol model no symbol has known ancestors. */
  public static @NotNull List<Ancestor> getAncestorsCaching(@NotNull Symbol symbol, @Nullable PsiElement invocationPoint) {
    return List.of();
  }
}
