// Stand-in for the Java plug-in's PsiModifierListOwner: a Java declaration that carries modifiers.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiModifierListOwner extends PsiElement {
  boolean hasModifierProperty(@NotNull String name);
}
