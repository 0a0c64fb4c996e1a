// Stand-in for the host platform's UseScopeEnlarger: an extension that widens where the uses of an element are searched.
package com.intellij.psi.search;

import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class UseScopeEnlarger {
  public static final ExtensionPointName<UseScopeEnlarger> EP_NAME = ExtensionPointName.create("com.intellij.useScopeEnlarger");

  public abstract @Nullable SearchScope getAdditionalUseScope(@NotNull PsiElement element);
}
