/*
 * Resolves the module name in a goog.require string literal to the goog.provide or goog.module
 * call that declares that name. resolve scans every .js file in the literal's resolve scope and
 * skips files whose text lacks the name. It then tests each call with declaresModule and returns
 * the first match.
 */
package com.intellij.lang.javascript.frameworks.gcl;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReferenceBase;
import com.intellij.psi.search.FilenameIndex;
import com.intellij.psi.util.PsiTreeUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The module name in {@code goog.require('a.b')}: it resolves to the {@code goog.provide('a.b')} or
 * {@code goog.module('a.b')} call that declares the module, looked up in the JavaScript files of the resolve scope.
 */
public final class JSGclModuleReference extends PsiReferenceBase<JSLiteralExpression> {
  private static final String[] DECLARING_CALLS = {"provide", "module"};

  private final @NotNull String myModuleName;

  public JSGclModuleReference(@NotNull JSLiteralExpression element, @NotNull String moduleName) {
    // Covers the literal's text between its quotes: for 'a.b' (length 5) the range starts at 1
    // with length 3. Math.max keeps the length non-negative for a one-character literal.
    super(element, TextRange.from(1, Math.max(0, element.getTextLength() - 2)));
    myModuleName = moduleName;
  }

  public @NotNull String getModuleName() {
    return myModuleName;
  }

  @Override
  public @Nullable PsiElement resolve() {
    JSLiteralExpression element = getElement();
    Project project = element.getProject();
    PsiManager manager = PsiManager.getInstance(project);
    for (VirtualFile file : FilenameIndex.getAllFilesByExt(project, "js", element.getResolveScope())) {
      PsiFile psiFile = manager.findFile(file);
      // This cheap text check only prunes files; the exact match is made in declaresModule.
      if (psiFile == null || !psiFile.getText().contains(myModuleName)) continue;
      for (JSCallExpression call : PsiTreeUtil.findChildrenOfType(psiFile, JSCallExpression.class)) {
        if (declaresModule(call)) return call;
      }
    }
    return null;
  }

  private boolean declaresModule(@NotNull JSCallExpression call) {
    for (String name : DECLARING_CALLS) {
      // Returns on the first name that matches the callee, since a callee can match only one of
      // provide and module.
      if (JSGclReferenceContributor.isGoogCall(call.getStubSafeMethodExpression(), name)) {
        JSLiteralExpression argument = JSStubBasedPsiTreeUtil.findRequireCallArgument(call);
        return argument != null && myModuleName.equals(argument.getSignificantValue());
      }
    }
    return false;
  }
}
