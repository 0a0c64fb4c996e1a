package com.intellij.lang.ecmascript6.psi;

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.Collection;
import java.util.List;

/**
 * A namespace re-export: export * as ns from "m".
 */
public interface ES6NamespaceExport extends JSElement {
  /** The modules the {@code from} clause of its export declaration names. */
  default @NotNull Collection<PsiElement> findReferencedElements() {
    ES6FromClause fromClause = getParent() instanceof ES6ExportDeclaration declaration ? declaration.getFromClause() : null;
    return fromClause != null ? JSFileReferencesUtil.resolveModuleReferences(fromClause) : List.of();
  }
}
