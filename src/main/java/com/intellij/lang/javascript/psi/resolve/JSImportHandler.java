package com.intellij.lang.javascript.psi.resolve;

import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds what a (dotted) name written at a place stands for, through the declarations and imports visible there: the first
 * part of the name is resolved from the place outward, the other parts inside what it found. A name not found that way is
 * looked for among the top-level declarations of the place's file. Each dialect may resolve imports its own way.
 */
public class JSImportHandler {
  private static final JSImportHandler INSTANCE = new JSImportHandler();

  protected JSImportHandler() {
  }

  public static @NotNull JSImportHandler getInstance() {
    return INSTANCE;
  }

  /**
   * The declarations the name stands for at the context. The JS context (static or instance use) does not narrow them: the
   * caller takes the static or instance side of each declaration.
   */
  public @NotNull JSTypeResolveResult resolveMainElementName(@NotNull String name, @NotNull PsiElement context, @NotNull JSContext jsContext) {
    int dot = name.indexOf('.');
    String first = dot < 0 ? name : name.substring(0, dot);
    PsiElement local = JSStubBasedPsiTreeUtil.resolveLocally(first, context, false);
    if (local != null) {
      if (dot < 0) return new JSTypeResolveResult(List.of(local));
      List<PsiElement> found = JSResolveUtil.findDeclarationsByQualifiedName(local, name.substring(dot + 1));
      if (!found.isEmpty()) return new JSTypeResolveResult(found);
    }
    PsiFile file = context.getContainingFile();
    return new JSTypeResolveResult(file != null ? JSResolveUtil.findDeclarationsByQualifiedName(file, name) : List.of());
  }

  /**
   * The qualified name of the declaration the (dotted) name stands for at the context; null where it stands for none.
   */
  public @Nullable String getQualifiedNameResolvedType(@NotNull String name, @NotNull PsiElement context) {
    for (PsiElement element : resolveMainElementName(name, context, JSContext.UNKNOWN).getElements()) {
      if (element instanceof JSClass) {
        String qualifiedName = ((JSClass)element).getQualifiedName();
        if (qualifiedName != null) return qualifiedName;
      }
      else if (element instanceof PsiNamedElement) {
        String elementName = ((PsiNamedElement)element).getName();
        if (elementName != null) return elementName;
      }
    }
    return null;
  }

  /**
   * The type declarations (classes, interfaces, type aliases) the name stands for at the context.
   */
  public @NotNull JSTypeResolveResult resolveTypeName(@NotNull String name, @NotNull PsiElement context) {
    List<PsiElement> types = new ArrayList<>();
    for (PsiElement element : resolveMainElementName(name, context, JSContext.UNKNOWN).getElements()) {
      if (element instanceof JSClass) types.add(element);
    }
    return new JSTypeResolveResult(types);
  }
}
