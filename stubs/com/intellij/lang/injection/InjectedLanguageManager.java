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

  /** The file that holds the element's text: the host file of an injected fragment, else the element's own file. */
  public com.intellij.psi.PsiFile getTopLevelFile(PsiElement element) {
    com.intellij.psi.PsiFile file = element.getContainingFile();
    while (file != null && file.getContext() != null && !(file.getContext() instanceof com.intellij.psi.PsiDirectory)) {
      file = file.getContext().getContainingFile();
    }
    return file;
  }

  /** Whether the file is an injected fragment; nothing is injected here. */
  /** The text of an injected element as the host shows it unescaped; without injection, its own text. */
  public @org.jetbrains.annotations.NotNull String getUnescapedText(@org.jetbrains.annotations.NotNull PsiElement injectedNode) {
    return injectedNode.getText();
  }

  public boolean isInjectedFragment(com.intellij.psi.PsiFile injectedFile) {
    return false;
  }

  /** The host range of a range in an injected fragment; without injection, the range itself. */
  public @org.jetbrains.annotations.NotNull com.intellij.openapi.util.TextRange injectedToHost(@org.jetbrains.annotations.NotNull PsiElement injectedContext, @org.jetbrains.annotations.NotNull com.intellij.openapi.util.TextRange injectedTextRange) {
    return injectedTextRange;
  }

  /** The host offset of an offset in an injected fragment; without injection, the offset itself. */
  public int injectedToHost(@org.jetbrains.annotations.NotNull PsiElement injectedContext, int injectedOffset) {
    return injectedOffset;
  }
}
