package com.intellij.lang.typescript.psi;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.ecmal4.JSQualifiedNamedElement;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.openapi.components.Service;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Maps the declarations of a declaration file to the JavaScript sources it describes and back: a {@code x.d.ts} describes
 * the {@code x.js} (or {@code x.jsx}) beside it, a {@code x.d.mts} the {@code x.mjs}, a {@code x.d.cts} the {@code x.cjs}.
 * Elements match by name and by the names of the classes around them.
 */
@Service(Service.Level.PROJECT)
public final class TypeScriptDeclarationMappings {
  private static final String[][] DECLARATION_TO_SOURCE_EXTENSIONS = {
    {TypeScriptUtil.TYPESCRIPT_DECLARATIONS_FILE_EXTENSION, TypeScriptUtil.JS_FILE_EXTENSION},
    {TypeScriptUtil.TYPESCRIPT_DECLARATIONS_FILE_EXTENSION, TypeScriptUtil.JSX_FILE_EXTENSION},
    {TypeScriptUtil.TYPESCRIPT_DECLARATIONS_MJS_FILE_EXTENSION, TypeScriptUtil.JS_MJS_FILE_EXTENSION},
    {TypeScriptUtil.TYPESCRIPT_DECLARATIONS_CJS_FILE_EXTENSION, TypeScriptUtil.JS_CJS_FILE_EXTENSION},
  };
  // a x.d.ts emitted from the TypeScript source x.ts beside it
  private static final String[][] DECLARATION_TO_TS_SOURCE_EXTENSIONS = {
    {TypeScriptUtil.TYPESCRIPT_DECLARATIONS_FILE_EXTENSION, TypeScriptUtil.TYPESCRIPT_FILE_EXTENSION},
    {TypeScriptUtil.TYPESCRIPT_DECLARATIONS_FILE_EXTENSION, TypeScriptUtil.TYPESCRIPT_JSX_FILE_EXTENSION},
    {TypeScriptUtil.TYPESCRIPT_DECLARATIONS_MJS_FILE_EXTENSION, TypeScriptUtil.TYPESCRIPT_MJS_FILE_EXTENSION},
    {TypeScriptUtil.TYPESCRIPT_DECLARATIONS_CJS_FILE_EXTENSION, TypeScriptUtil.TYPESCRIPT_CJS_FILE_EXTENSION},
  };

  private final Project myProject;

  public TypeScriptDeclarationMappings(@NotNull Project project) {
    myProject = project;
  }

  public static @NotNull TypeScriptDeclarationMappings getInstance(@NotNull Project project) {
    return project.getService(TypeScriptDeclarationMappings.class);
  }

  /** The elements of the JavaScript files beside the element's declaration file that it declares. */
  public @NotNull List<PsiElement> getJSSourceElements(@NotNull JSQualifiedNamedElement element) {
    return findMapped(element, DECLARATION_TO_SOURCE_EXTENSIONS, 0, 1);
  }

  /** The elements of the TypeScript files beside the element's declaration file that it declares. */
  public @NotNull List<PsiElement> getTSSourceElements(@NotNull JSQualifiedNamedElement element) {
    return findMapped(element, DECLARATION_TO_TS_SOURCE_EXTENSIONS, 0, 1);
  }

  /** The JavaScript sources the element declares (as {@link #getJSSourceElements}). */
  public @NotNull List<PsiElement> getJSSourceElementsOrSearchableStub(@NotNull JSQualifiedNamedElement element) {
    return getJSSourceElements(element);
  }

  /** The elements of the declaration files beside the element's JavaScript file that declare it. */
  public @NotNull List<PsiElement> getDeclarationElements(@NotNull JSQualifiedNamedElement element) {
    return findMapped(element, DECLARATION_TO_SOURCE_EXTENSIONS, 1, 0);
  }

  private @NotNull List<PsiElement> findMapped(@NotNull JSQualifiedNamedElement element, String[][] extensionPairs, int from, int to) {
    List<PsiElement> result = new ArrayList<>();
    VirtualFile file = element.getContainingFile().getVirtualFile();
    VirtualFile directory = file == null ? null : file.getParent();
    if (directory == null) return result;
    List<String> namePath = getNamePath(element);
    for (String[] extensions : extensionPairs) {
      if (!StringUtil.endsWithIgnoreCase(file.getName(), extensions[from])) continue;
      String baseName = file.getName().substring(0, file.getName().length() - extensions[from].length());
      VirtualFile mappedFile = directory.findChild(baseName + extensions[to]);
      PsiFile mappedPsiFile = mappedFile == null ? null : PsiManager.getInstance(myProject).findFile(mappedFile);
      if (mappedPsiFile == null) continue;
      for (JSQualifiedNamedElement candidate : PsiTreeUtil.findChildrenOfType(mappedPsiFile, JSQualifiedNamedElement.class)) {
        if (namePath.equals(getNamePath(candidate))) result.add(candidate);
      }
    }
    return result;
  }

  // the element's name, then the names of the classes (or packages) around it up to its file
  private static @NotNull List<String> getNamePath(@NotNull PsiElement element) {
    List<String> path = new ArrayList<>();
    for (PsiElement current = element; current != null && !(current instanceof PsiFile); current = JSResolveUtil.findParent(current)) {
      path.add(current instanceof PsiNamedElement ? ((PsiNamedElement)current).getName() : null);
    }
    return path;
  }
}
