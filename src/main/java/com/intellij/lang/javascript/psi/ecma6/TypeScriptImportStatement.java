package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * A TypeScript import-equals declaration: import x = require("m") or import x = A.B.
 */
public interface TypeScriptImportStatement extends JSStatement {
  /** The name the statement imports ({@code x} of {@code import x = require("m")}); null where it is missing. */
  @Nullable String getName();
  /** The elements the imported name stands for: the module required or the entity named after the equals sign. */
  @NotNull Collection<? extends PsiElement> findReferencedElements();
}
