package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.typescript.psi.TypeScriptEntityName;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Collection;

/**
 * A TypeScript import-equals declaration: import x = require("m") or import x = A.B.
 */
public interface TypeScriptImportStatement extends JSStatement, JSNamedElement {
  /** The identifier after {@code import}; null where the code is incomplete. */
  default @Nullable PsiElement getNameIdentifier() {
    com.intellij.lang.ASTNode name = getNode().findChildByType(com.intellij.lang.javascript.JSTokenTypes.IDENTIFIER);
    return name != null ? name.getPsi() : null;
  }

  /** The name the statement imports ({@code x} of {@code import x = require("m")}); null where it is missing. */
  @Nullable String getName();
  /** The elements the imported name stands for: the module required or the entity named after the equals sign. */
  @NotNull Collection<? extends PsiElement> findReferencedElements();

  /** The {@code require("m")} after the equals sign; null where an entity name stands there. */
  @Nullable TypeScriptExternalModuleReference getExternalModuleReference();

  /** The entity name after the equals sign ({@code A.B}); null where a require stands there. */
  @Nullable TypeScriptEntityName getInternalModuleReference();

  /** Whether the statement is marked {@code export} ({@code export import x = A.B}). */
  default boolean isExported() {
    com.intellij.lang.javascript.psi.ecmal4.JSAttributeList attributeList =
      com.intellij.psi.util.PsiTreeUtil.getChildOfType(this, com.intellij.lang.javascript.psi.ecmal4.JSAttributeList.class);
    return attributeList != null && attributeList.getNode().findChildByType(com.intellij.lang.javascript.JSTokenTypes.EXPORT_KEYWORD) != null;
  }
}
