package com.intellij.lang.javascript.psi;

import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.Nullable;

/**
 * An element that declares implicit elements (names that no declaration spells out) for the indexes.
 */
public interface JSImplicitElementProvider extends PsiElement {
  @Nullable JSElementIndexingData getIndexingData();
}
