// Stand-in for the ActionScript plug-in's ActionScriptPsiImplUtil: namespaces of ActionScript attribute lists.
package com.intellij.lang.actionscript.psi;

import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.Nullable;

public final class ActionScriptPsiImplUtil {
  private ActionScriptPsiImplUtil() {
  }

  /**
   * The user-defined namespace an ActionScript attribute list names (mx_internal in {@code mx_internal function f()});
   * without the ActionScript plug-in no attribute list is ActionScript's, so there is none.
   */
  public static @Nullable String getNamespace(@Nullable PsiElement attributeList) {
    return null;
  }

  /** Whether an ActionScript declaration carries a [Deprecated] attribute; without the ActionScript plug-in none does. */
  public static boolean isDeprecatedFromAttribute(@Nullable PsiElement owner) {
    return false;
  }
}
