package com.intellij.lang.ecmascript6.psi.impl;

import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclaration;
import com.intellij.lang.javascript.modules.imports.JSImportExportType;
import com.intellij.lang.javascript.modules.imports.JSImportedElementDescriptor;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.List;

/**
 * Import declarations of a module.
 */
public final class ES6ImportPsiUtil {
  /** A bare import of a module ({@code import "module"}), naming no element. */
  public static final CreateImportExportInfo BARE_INFO =
    new CreateImportExportInfo(null, null, ImportExportType.BARE, ES6ImportExportDeclaration.ImportExportPrefixKind.IMPORT);

  /** How an element is imported: by the bare module, as the default export, or as a named specifier. */
  public enum ImportExportType implements JSImportExportType {
    BARE,
    DEFAULT,
    SPECIFIER;

    @Override
    public boolean isSpecifier() {
      return this == SPECIFIER;
    }

    @Override
    public boolean isComposite() {
      return false;
    }
  }

  /** An element to import: its exported name, the local name it takes, the import type and the prefix keyword. */
  public static class CreateImportExportInfo implements JSImportedElementDescriptor {
    private final @Nullable String myExportedName;
    private final @Nullable String myImportedName;
    private final @NotNull JSImportExportType myImportType;
    private final @NotNull ES6ImportExportDeclaration.ImportExportPrefixKind myPrefixKind;

    public CreateImportExportInfo(@Nullable String exportedName,
                                  @Nullable String importedName,
                                  @NotNull JSImportExportType importType,
                                  @NotNull ES6ImportExportDeclaration.ImportExportPrefixKind prefixKind) {
      myExportedName = exportedName;
      myImportedName = importedName;
      myImportType = importType;
      myPrefixKind = prefixKind;
    }

    @Override
    public @Nullable String getExportedName() {
      return myExportedName;
    }

    @Override
    public @Nullable String getImportedName() {
      return myImportedName;
    }

    @Override
    public @NotNull JSImportExportType getImportType() {
      return myImportType;
    }

    @Override
    public @NotNull ES6ImportExportDeclaration.ImportExportPrefixKind getImportExportPrefixKind() {
      return myPrefixKind;
    }
  }

  private ES6ImportPsiUtil() {
  }

  /** The import declarations directly in the scope (a file or an embedded script), in source order. */
  public static @NotNull List<ES6ImportDeclaration> getImportDeclarations(@NotNull PsiElement scope) {
    return PsiTreeUtil.getChildrenOfTypeAsList(scope, ES6ImportDeclaration.class);
  }

  /** The name the element is exported under: {@code default} for a default export, else its own name. */
  public static @Nullable String getExportedElementName(@NotNull PsiElement element) {
    if (element instanceof ES6ExportDefaultAssignment || element.getParent() instanceof ES6ExportDefaultAssignment) return "default";
    return element instanceof PsiNamedElement ? ((PsiNamedElement)element).getName() : null;
  }

  /**
   * Where a new import goes in the scope, as (after the element?, element): after its last import; without one, after
   * the comments the scope starts with (the file header), else before its first child.
   */
  public static @NotNull Pair<Boolean, PsiElement> findPlaceForImport(@NotNull PsiElement scope) {
    List<ES6ImportDeclaration> imports = getImportDeclarations(scope);
    if (!imports.isEmpty()) return Pair.create(true, imports.get(imports.size() - 1));
    PsiElement headerEnd = null;
    for (PsiElement child = scope.getFirstChild(); child instanceof PsiComment || child instanceof PsiWhiteSpace; child = child.getNextSibling()) {
      if (child instanceof PsiComment) headerEnd = child;
    }
    return headerEnd != null ? Pair.create(true, headerEnd) : Pair.create(false, scope.getFirstChild());
  }
}
