// Stand-in for the host platform's InjectedLanguageManager: finds the host of injected language fragments; nothing is injected here.
package com.intellij.lang.injection;

import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;

public class InjectedLanguageManager {
  private static final InjectedLanguageManager INSTANCE = new InjectedLanguageManager();

  public static InjectedLanguageManager getInstance(Project project) {
    return INSTANCE;
  }

  public PsiLanguageInjectionHost getInjectionHost(PsiElement element) {
    return null;
  }

  /** The injected element at the offset of the host file; nothing is injected here. */
  public PsiElement findInjectedElementAt(com.intellij.psi.PsiFile hostFile, int hostDocumentOffset) {
    return null;
  }
}
