/*
 * Decides which file-system items path completion may offer. It rejects names starting with a dot,
 * library directories, the node_modules/@types directory and by default its direct children, npm
 * and yarn lock files, and the file completion was invoked from. The constructor captures that
 * file once, and value() compares each candidate against it.
 */
package com.intellij.lang.javascript.frameworks.modules;

import com.intellij.lang.javascript.library.JSLibraryUtil;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFileSystemItem;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.ArrayUtil;

import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.Nullable;

public class JSDefaultFileReferenceCompletionFilter implements Condition<PsiFileSystemItem> {

  private static final @NonNls String PACKAGE_LOCK = "package-lock.json";
  private static final @NonNls String YARN_LOCK = "yarn.lock";
  /**
   * Null when the element is null or has no virtual file; Objects.equals(null, null) is true, so a
   * candidate without a virtual file is then rejected too.
   */
  protected final @Nullable VirtualFile myFile;

  public JSDefaultFileReferenceCompletionFilter(@Nullable PsiElement element) {
    myFile = PsiUtilCore.getVirtualFile(element);
  }

  @Override
  public boolean value(PsiFileSystemItem el) {
    String name = el.getName();
    // Applies to files and directories alike, so both ".git" and ".eslintrc" are hidden.
    if (StringUtil.startsWithChar(name, '.')) {
      return false;
    }
    if (el.isDirectory()) {
      if (ArrayUtil.contains(name, JSLibraryUtil.LIBRARY_DIR_NAMES)) {
        return false;
      }

      // Rejects the @types directory itself when it sits directly inside node_modules.
      if (isTypesDirectory(el)) {
        return false;
      }
      PsiFileSystemItem parent = el.getParent();
      // Rejects a package folder such as node_modules/@types/node unless a subclass turns the
      // exclusion off.
      if (shouldExcludeTypes() && isTypesDirectory(parent)) {
        return false;
      }
    }
    // This name check runs for directories as well as files.
    if (PACKAGE_LOCK.equals(name) || YARN_LOCK.equals(name)) {
      return false;
    }

    return !Objects.equals(myFile, el.getVirtualFile());
  }

  protected boolean shouldExcludeTypes() {
    return true;
  }

  private static boolean isTypesDirectory(@Nullable PsiFileSystemItem parent) {
    if (parent != null && "@types".equals(parent.getName())) {
      PsiFileSystemItem nodeModulesCandidate = parent.getParent();
      return nodeModulesCandidate != null && JSLibraryUtil.NODE_MODULES.equals(nodeModulesCandidate.getName());
    }
    return false;
  }
}
