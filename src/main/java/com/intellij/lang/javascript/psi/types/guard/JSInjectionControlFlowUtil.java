package com.intellij.lang.javascript.psi.types.guard;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.Nullable;

/**
 * JavaScript injected into JavaScript (a template inside a script) takes part in the control flow of the file around it.
 */
public final class JSInjectionControlFlowUtil {
  private JSInjectionControlFlowUtil() {
  }

  public static boolean isCfgAwareInjectedFile(@Nullable PsiElement element) {
    if (!(element instanceof JSFile)) return false;
    InjectedLanguageManager manager = InjectedLanguageManager.getInstance(element.getProject());
    if (!manager.isInjectedFragment((PsiFile)element)) return false;
    PsiFile hostFile = manager.getTopLevelFile(element);
    return hostFile instanceof JSFile && hostFile != element;
  }
}
