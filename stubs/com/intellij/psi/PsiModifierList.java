// Stand-in for the Java plug-in's PsiModifierList: the modifiers and annotations of a Java declaration.
package com.intellij.psi;

import org.jetbrains.annotations.NotNull;

public interface PsiModifierList extends PsiElement {
  boolean hasAnnotation(@NotNull String qualifiedName);
}
