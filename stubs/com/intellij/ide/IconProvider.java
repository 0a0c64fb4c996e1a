// Stand-in for the host platform's IconProvider: gives the icon of an element (a file, a class), or null to leave it to others.
package com.intellij.ide;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import javax.swing.Icon;

public abstract class IconProvider {
  public abstract @Nullable Icon getIcon(@NotNull PsiElement element, int flags);
}
