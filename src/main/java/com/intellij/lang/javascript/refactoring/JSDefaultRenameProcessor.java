package com.intellij.lang.javascript.refactoring;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.ui.Messages;
import com.intellij.openapi.util.Pass;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.psi.search.SearchScope;
import com.intellij.refactoring.rename.RenamePsiElementProcessor;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Which references a JavaScript rename updates and where it searches for them.
 */
public class JSDefaultRenameProcessor extends RenamePsiElementProcessor {
  public enum ReferencesType {
    /** References from JavaScript code outside the renamed element's own file. */
    JS
  }

  /** A named element written in JavaScript or one of its dialects. */
  @Override
  public boolean canProcessElement(@NotNull PsiElement element) {
    return element instanceof PsiNamedElement && getSearchJavaScriptReferences(element);
  }

  /** Hands the element, as it is, to the rename. */
  protected void processSubstituted(@NotNull PsiElement element, @Nullable Editor editor, @NotNull Pass<? super PsiElement> renameCallback) {
    renameCallback.pass(element);
  }

  /**
   * Asks which of two elements to rename (first the base member, second the one at hand) and hands the choice to the callback where
   * there is one; returns the choice, null where the question is cancelled (or cannot be shown).
   */
  protected static @Nullable PsiElement substituteWithPopup(@Nullable Editor editor, @Nullable Pass<? super PsiElement> renameCallback,
                                                            @NotNull String title, @Nullable String message,
                                                            @NotNull PsiElement first, @NotNull String firstText,
                                                            @NotNull PsiElement second, @NotNull String secondText) {
    int choice = Messages.showDialog(first.getProject(), message != null ? message : title, title,
                                     new String[]{firstText, secondText, Messages.CANCEL_BUTTON}, 0, Messages.getQuestionIcon());
    PsiElement chosen = choice == 0 ? first : choice == 1 ? second : null;
    if (chosen != null && renameCallback != null) renameCallback.pass(chosen);
    return chosen;
  }

  /**
   * Whether a found reference is renamed: a dynamic reference (one that names the element without
   * resolving to it) only when dynamic references are searched, a JavaScript reference only when
   * JavaScript references are searched, and in place only a reference in the element's own file.
   */
  public static boolean acceptReference(@NotNull PsiReference reference,
                                        boolean searchDynamicReferences,
                                        boolean searchJavaScriptReferences,
                                        @NotNull PsiElement element,
                                        boolean inplace) {
    PsiElement referenceElement = reference.getElement();
    if (!searchJavaScriptReferences && referenceElement.getLanguage().isKindOf(JavascriptLanguage.INSTANCE)) return false;
    if (!searchDynamicReferences && !reference.isReferenceTo(element)) return false;
    return !inplace || referenceElement.getContainingFile() == element.getContainingFile();
  }

  /** Dynamic references are searched for untyped JavaScript only: TypeScript references resolve by type. */
  public static boolean getSearchDynamicReferences(@NotNull PsiElement element) {
    return !DialectDetector.isTypeScript(element);
  }

  /** JavaScript references are searched for elements written in JavaScript or one of its dialects. */
  public static boolean getSearchJavaScriptReferences(@NotNull PsiElement element) {
    return element.getLanguage().isKindOf(JavascriptLanguage.INSTANCE);
  }

  /** The element's use scope; for JavaScript references less the element's own file, which the editor shows. */
  public static @NotNull SearchScope getScope(@NotNull PsiElement element, @NotNull ReferencesType type) {
    SearchScope scope = element.getUseScope();
    PsiFile file = element.getContainingFile();
    if (type == ReferencesType.JS && scope instanceof GlobalSearchScope && file != null) {
      return ((GlobalSearchScope)scope).intersectWith(GlobalSearchScope.notScope(GlobalSearchScope.fileScope(file)));
    }
    return scope;
  }
}
