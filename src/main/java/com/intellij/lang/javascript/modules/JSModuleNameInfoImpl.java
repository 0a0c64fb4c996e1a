/*
 * Immutable descriptor that pairs an import name with its module file or directory and its
 * resolved file. It keeps a smart pointer to the module's PSI file so getModule can return it
 * later. Equality and hashing use the two files and the name, not the PSI pointer.
 */
package com.intellij.lang.javascript.modules;

import com.intellij.lang.javascript.modules.imports.JSModuleDescriptor;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSModuleNameInfoImpl implements JSModuleNameInfo, JSModuleDescriptor {

  @Nullable private final VirtualFile myModule;
  @NotNull private final VirtualFile myResolvedFile;
  @NotNull private final String myModuleName;
  /**
   * Null when no PSI file was found for the chosen virtual file at construction time.
   */
  private final SmartPsiElementPointer<PsiElement> myModulePsi;

  /**
   * @param unquotedModuleName    module path to be used in import statement
   * @param moduleFileOrDirectory module file or directory, if known; a file is also used as the module element
   * @param resolvedFile          underlying file; used as the module element when {@code moduleFileOrDirectory} is not a file
   */
  JSModuleNameInfoImpl(@Nullable String unquotedModuleName,
                       @Nullable VirtualFile moduleFileOrDirectory,
                       @NotNull VirtualFile resolvedFile,
                       @NotNull PsiElement place) {
    // A null name is stored as "", so myModuleName is never null.
    myModuleName = StringUtil.notNullize(unquotedModuleName);
    myModule = moduleFileOrDirectory;
    myResolvedFile = resolvedFile;
    // A module that is a file is preferred as the PSI source; for a directory or a null module the
    // resolved file is used instead.
    PsiFile psiFile = place.getManager().findFile(moduleFileOrDirectory != null && !moduleFileOrDirectory.isDirectory() ? moduleFileOrDirectory : resolvedFile);
    // A smart pointer lets getModule follow the file across PSI changes instead of holding a stale
    // element.
    myModulePsi = psiFile != null ? SmartPointerManager.createPointer(psiFile) : null;
  }

  @Override
  public boolean isValid() {
    // Validity depends only on the name, so a descriptor built from a null or empty path is
    // invalid even though it has a resolved file.
    return !StringUtil.isEmpty(myModuleName);
  }

  @NotNull
  @Override
  @NlsSafe
  public String getModuleName() {
    return myModuleName;
  }

  @NotNull
  @Override
  public VirtualFile getModuleFileOrDirectory() {
    // Falls back to the resolved file when no module was given, so callers never see null here.
    return Objects.requireNonNullElseGet(myModule, this::getResolvedFile);
  }

  @Override
  public @Nullable PsiElement getModule() {
    // Returns null when no PSI file was found, or when the pointer no longer resolves to an
    // element.
    return myModulePsi != null ? myModulePsi.getElement() : null;
  }

  @NotNull
  @Override
  public VirtualFile getResolvedFile() {
    return myResolvedFile;
  }

  @Override
  public String toString() {
    return '"' + getModuleName() + '"';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;
    JSModuleNameInfoImpl info = (JSModuleNameInfoImpl)o;
    // Compares the raw module field, so a null module and a module equal to the resolved file are
    // not equal, even though getModuleFileOrDirectory returns the same file for both.
    return Objects.equals(myModule, info.myModule) && myResolvedFile.equals(info.myResolvedFile) && myModuleName.equals(info.myModuleName);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myModule, myResolvedFile, myModuleName);
  }
}
