/*
 * Quick fix built on a referring expression and the element it resolves to. Invoking it finds the
 * tsconfig of the referring file and has TypeScriptConfigUtil add the resolved element's file to
 * that config.
 */
package com.intellij.lang.typescript.intentions;

import com.intellij.codeInspection.LocalQuickFixOnPsiElement;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiUtilCore;

import org.jetbrains.annotations.NotNull;

/**
 * Adds the file a reference resolves to, but which the tsconfig.json of the referring file does not take in, to that
 * config's "files" (or "include") list.
 */
public class TypeScriptAddFileToConfigFix extends LocalQuickFixOnPsiElement {
  public TypeScriptAddFileToConfigFix(@NotNull JSElement placeExpression, @NotNull PsiElement resolveResult) {
    super(placeExpression, resolveResult);
  }

  @NotNull
  @Override
  public String getText() {
    return JavaScriptBundle.message("typescript.fix.add.file.to.config");
  }

  @NotNull
  @Override
  public String getFamilyName() {
    return getText();
  }

  @Override
  public void invoke(@NotNull Project project, @NotNull PsiFile file, @NotNull PsiElement startElement, @NotNull PsiElement endElement) {
    TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(file);
    // endElement is the resolved element, passed second to the constructor.
    VirtualFile resolvedFile = PsiUtilCore.getVirtualFile(endElement);
    // Nothing changes when the file has no config, the config is directory-based, or the resolved
    // element has no virtual file.
    if (config == null || config.isDirectoryBased() || resolvedFile == null) return;
    TypeScriptConfigUtil.addVirtualFileToConfigFiles(project, resolvedFile, config);
  }
}
