/*
 * Resolves a range of an element to files named by full paths, trying every path in turn and
 * keeping one result per path that resolves. For each path, resolvePath looks it up through
 * findFileByPath and prefers a regular file with one of the implicit extensions appended. Failing
 * that, it falls back to the bare file, or for a directory to the main file chosen by the
 * processor from createNodeProcessor. Subclasses change the lookup by overriding findFileByPath,
 * createNodeProcessor and acceptFileWithoutExtension. Renames and moves leave the element's text
 * as it is.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.javascript.JSModuleBaseReference;
import com.intellij.javascript.nodejs.NodeModuleDirectorySearchProcessor;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementResolveResult;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reference from a range of an element to files given by their full paths: a path names a file (with or without
 * one of the implicit extensions) or a package directory, which resolves to the directory's main file.
 */
public class JSExactFileReference implements PsiPolyVariantReference, JSModuleBaseReference {
  @NotNull private final PsiElement myElement;
  @NotNull private final TextRange myRange;
  @NotNull private final Collection<String> myPaths;
  private final String @NotNull [] myExtensions;

  public JSExactFileReference(@NotNull PsiElement element,
                              @NotNull TextRange range,
                              @NotNull Collection<String> paths,
                              String @NotNull [] extensions) {
    myElement = element;
    myRange = range;
    myPaths = paths;
    myExtensions = extensions;
  }

  /**
   * The main file of a package directory or the file itself, as an import of the directory or file resolves.
   */
  @Nullable
  public static VirtualFile resolveForNpmPackages(@NotNull VirtualFile file, @NotNull JSDirectorySearchProcessor processor) {
    // A directory yields whatever the processor picks, which may be null, and a plain file is
    // returned unchanged.
    return file.isDirectory() ? processor.loadDirectory(file) : file;
  }

  /**
   * Whether a path naming an existing file is taken as it is, before the implicit extensions are tried.
   */
  protected boolean acceptFileWithoutExtension() {
    return false;
  }

  @NotNull
  protected JSDirectorySearchProcessor createNodeProcessor() {
    return NodeModuleDirectorySearchProcessor.PROCESSOR;
  }

  @Nullable
  protected VirtualFile findFileByPath(@NotNull String path) {
    return LocalFileSystem.getInstance().findFileByPath(path);
  }

  @Nullable
  private VirtualFile resolvePath(@NotNull String path) {
    VirtualFile file = findFileByPath(path);
    // An existing regular file is returned at once only when the subclass accepts it as it is or
    // there are no extensions to try. Otherwise, for extensions [".ts", ".js"] and path "/p/a",
    // the files "/p/a.ts" and then "/p/a.js" are looked up first.
    if (file != null && !file.isDirectory() && (acceptFileWithoutExtension() || myExtensions.length == 0)) return file;
    for (String extension : myExtensions) {
      VirtualFile withExtension = findFileByPath(path + extension);
      if (withExtension != null && !withExtension.isDirectory()) return withExtension;
    }
    // Reached when no extended path names a regular file. A directory resolves to its main file;
    // otherwise the bare lookup result is returned, so an existing "/p/a" still resolves and a
    // missing one gives null.
    return file != null && file.isDirectory() ? resolveForNpmPackages(file, createNodeProcessor()) : file;
  }

  @Override
  public ResolveResult @NotNull [] multiResolve(boolean incompleteCode) {
    PsiManager manager = PsiManager.getInstance(myElement.getProject());
    List<ResolveResult> results = new ArrayList<>();
    // Results follow the order of the paths. A path whose file is missing or has no PSI file adds
    // nothing, so the array may be empty.
    for (String path : myPaths) {
      VirtualFile file = resolvePath(path);
      PsiFileSystemItem item = file == null ? null : manager.findFile(file);
      if (item != null) results.add(new PsiElementResolveResult(item));
    }
    return results.toArray(ResolveResult[]::new);
  }

  @Override
  public @Nullable PsiElement resolve() {
    ResolveResult[] results = multiResolve(false);
    // Only a single result counts: two paths resolving, even to the same file, give null, and then
    // isReferenceTo can only match what equivalence allows against null.
    return results.length == 1 ? results[0].getElement() : null;
  }

  @Override
  public int getWeight() {
    return ModuleTypes.DEFAULT.weight();
  }

  @Override
  public @NotNull PsiElement getElement() {
    return myElement;
  }

  @Override
  public @NotNull TextRange getRangeInElement() {
    return myRange;
  }

  @Override
  public @NotNull String getCanonicalText() {
    return myRange.substring(myElement.getText());
  }

  /**
   * Neither a rename nor a move rewrites the path text; both just hand back the unchanged element.
   */
  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) {
    return myElement;
  }

  @Override
  public PsiElement bindToElement(@NotNull PsiElement element) {
    return myElement;
  }

  @Override
  public boolean isReferenceTo(@NotNull PsiElement element) {
    return element.getManager().areElementsEquivalent(element, resolve());
  }

  @Override
  public boolean isSoft() {
    return false;
  }
}
