package com.intellij.lang.typescript.psi;

import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.openapi.roots.ProjectFileIndex;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;

import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;

/**
 * Resolves the {@code /// <reference path="..."/>} directives of a file against its folder and looks whether the files
 * they name lie in the project's content.
 */
public final class TypeScriptReferencePathValidatorImpl implements TypeScriptReferencePathValidator {
  public static final TypeScriptReferencePathValidatorImpl INSTANCE = new TypeScriptReferencePathValidatorImpl();

  private TypeScriptReferencePathValidatorImpl() {
  }

  @Override
  public boolean hasOutOfProjectReferences(@NotNull JSFile file) {
    VirtualFile virtualFile = file.getVirtualFile();
    if (virtualFile == null) return false;
    ProjectFileIndex fileIndex = ProjectFileIndex.getInstance(file.getProject());
    for (PsiElement child = file.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!(child instanceof PsiComment)) continue;
      Matcher matcher = TypeScriptPsiUtil.TYPESCRIPT_REFERENCE_PATH.matcher(child.getText());
      if (!matcher.matches() || !"path".equals(matcher.group(1))) continue;
      String path = TypeScriptPsiUtil.getPathText(matcher);
      if (path == null) continue;
      VirtualFile target = TypeScriptUtil.getFileByRelativePath(path, virtualFile.getParent(), virtualFile.getFileSystem());
      // An unresolved path names no file, so it is no reference out of the project.
      if (target != null && !fileIndex.isInContent(target)) return true;
    }
    return false;
  }
}
