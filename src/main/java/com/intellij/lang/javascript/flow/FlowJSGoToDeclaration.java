package com.intellij.lang.javascript.flow;

import com.intellij.openapi.editor.Document;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Go to declaration through Flow: the declaration that Flow's server of the file names for an element.
 */
public final class FlowJSGoToDeclaration {
  private FlowJSGoToDeclaration() {
  }

  /**
   * The definition of the element as Flow's running server of its file finds it; null without an element, a running server or
   * an answer.
   */
  public static @Nullable PsiElement getGotoDeclarationTarget(@Nullable PsiElement element, @NotNull Document document) {
    if (element == null) return null;
    PsiFile file = element.getContainingFile();
    if (file == null) return null;
    FlowJSServerService service = FlowJSServerManager.getService(file);
    return service != null ? service.getDefinitionOfElement(document, element) : null;
  }
}
