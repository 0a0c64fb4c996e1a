// Stand-in for the CSS plug-in's CreateSelectorAction: the intention offered on a class or id name that no selector declares.
package com.intellij.psi.css.actions;

import com.intellij.codeInsight.intention.PsiElementBaseIntentionAction;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiPolyVariantReference;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.resolve.reference.ReferenceProvidersRegistry;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class CreateSelectorAction extends PsiElementBaseIntentionAction {
  protected CreateSelectorAction() {
    setText("Create selector");
  }

  protected abstract @Nullable PsiPolyVariantReference getClassOrIdReference(@NotNull PsiElement element, @Nullable Editor editor);

  /** Offered where the element has a class or id reference that resolves to no selector. */
  @Override
  public boolean isAvailable(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
    PsiPolyVariantReference reference = getClassOrIdReference(element, editor);
    return reference != null && reference.multiResolve(false).length == 0;
  }

  /** The stand-in has no stylesheets to write a selector into. */
  @Override
  public void invoke(@NotNull Project project, Editor editor, @NotNull PsiElement element) {
  }

  /**
   * The reference of the type among the element's own references and those the registered contributors give it: with an editor
   * the one whose range holds the caret, else the first.
   */
  protected static <T extends PsiReference> @Nullable T findReferenceOfType(@Nullable Editor editor, @NotNull PsiElement element,
                                                                          @NotNull Class<T> type) {
    int offset = editor == null ? -1 : editor.getCaretModel().getOffset() - element.getTextRange().getStartOffset();
    for (PsiReference[] references : new PsiReference[][]{element.getReferences(),
      ReferenceProvidersRegistry.getReferencesFromProviders(element)}) {
      for (PsiReference reference : references) {
        if (type.isInstance(reference) && (offset < 0 || reference.getRangeInElement().containsOffset(offset))) {
          return type.cast(reference);
        }
      }
    }
    return null;
  }
}
