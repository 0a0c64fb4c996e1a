// Stand-in for the Ruby plug-in's RubyPsiUtil: questions on Ruby PSI that need the Ruby plug-in's tree; without it there are no string or symbol literals and no attribute declarations.
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.AttributeFakePsiElement;

public final class RubyPsiUtil {
  private RubyPsiUtil() {
  }

  public static boolean isSimpleStringOrSymbol(@Nullable PsiElement element) {
    return false;
  }

  public static @Nullable PsiElement getDeclaration(@NotNull AttributeFakePsiElement element) {
    return null;
  }
}
