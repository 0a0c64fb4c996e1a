// Stand-in for the Ruby plug-in's RubyPsiUtil: questions on Ruby PSI that need the Ruby plug-in's tree; without it there are no string or symbol literals and no attribute declarations.
package org.jetbrains.plugins.ruby.ruby.lang.psi;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.ruby.ruby.lang.LanguageLevel;
import org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure.AttributeFakePsiElement;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.classes.RClass;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.methods.RMethod;
import org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.modules.RModule;
import org.jetbrains.plugins.ruby.ruby.lang.psi.holders.RContainer;

public final class RubyPsiUtil {
  private RubyPsiUtil() {
  }

  public static boolean isSimpleStringOrSymbol(@Nullable PsiElement element) {
    return false;
  }

  public static @Nullable PsiElement getDeclaration(@NotNull AttributeFakePsiElement element) {
    return null;
  }

  /** The stand-in reads every file at the one level it knows. */
  public static @NotNull LanguageLevel getLanguageLevel(@NotNull PsiElement element) {
    return LanguageLevel.RUBY_3;
  }

  public static @Nullable RContainer getContainingRClassOrModule(@NotNull PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RClass.class, RModule.class);
  }

  public static @Nullable RMethod getContainingRMethod(@NotNull PsiElement element) {
    return PsiTreeUtil.getParentOfType(element, RMethod.class);
  }
}
