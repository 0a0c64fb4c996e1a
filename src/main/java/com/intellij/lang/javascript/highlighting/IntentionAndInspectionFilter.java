/*
 * Lets language-specific filters limit which JavaScript intentions and inspections apply to a PSI
 * element. findFilterForElement finds the nearest enclosing file or embedded JavaScript block and
 * looks up the filters registered for its language. If there are none, it retries from the
 * injection host. The two static checks allow an intention or inspection when no filter applies or
 * when any one filter accepts it. The base methods accept everything, so subclasses override them
 * to narrow the set.
 */
package com.intellij.lang.javascript.highlighting;

import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class IntentionAndInspectionFilter {

  /**
   * Filters are registered per language under this key, and allForLanguage returns every filter
   * for a language.
   */
  public static final LanguageExtension<IntentionAndInspectionFilter> INSTANCE =
    new LanguageExtension<>("JavaScript.intentionAndInspectionFilter");

  public boolean isSupportedIntention(@NotNull Class cls) {
    return true;
  }

  public boolean isSupportedInspection(String id) {
    return true;
  }

  public static @NotNull List<IntentionAndInspectionFilter> findFilterForElement(@Nullable PsiElement element) {
    if (element == null) {
      return Collections.emptyList();
    }
    // The search is non-strict, so an element that is itself a file or embedded block is its own
    // container.
    PsiElement container = PsiTreeUtil.getNonStrictParentOfType(element, PsiFile.class, JSEmbeddedContent.class);

    Language language = null;
    if (container instanceof PsiFile psiFile) {
      language = psiFile.getLanguage();
    }
    else if (container != null) {
      language = container.getLanguage();
    }

    List<IntentionAndInspectionFilter> result = language != null ? INSTANCE.allForLanguage(language) : Collections.emptyList();

    // no filters for this language: fall back to the filters of the injection host
    if (result.size() == 0) {
      // The host sits in the surrounding file, so the recursion moves outward one injection level
      // per call. It stops at the first level that has filters or at an element with no host.
      PsiElement host = InjectedLanguageManager.getInstance(element.getProject()).getInjectionHost(element);
      if (host != null) {
        return findFilterForElement(host);
      }
    }
    return result;
  }

  public static boolean isIntentionSupportedForElement(@NotNull Class cls, @NotNull PsiElement element) {
    List<IntentionAndInspectionFilter> filter = findFilterForElement(element);
    // An empty filter list means no restriction, so anything is allowed; a non-empty list needs at
    // least one filter to accept.
    if (!filter.isEmpty()) {
      for (IntentionAndInspectionFilter intentionAndInspectionFilter : filter) {
        if (intentionAndInspectionFilter.isSupportedIntention(cls)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }

  public static boolean isInspectionSupportedForElement(@NotNull String toolID, @NotNull PsiElement element) {
    List<IntentionAndInspectionFilter> filter = findFilterForElement(element);
    if (!filter.isEmpty()) {
      for (IntentionAndInspectionFilter intentionAndInspectionFilter : filter) {
        if (intentionAndInspectionFilter.isSupportedInspection(toolID)) {
          return true;
        }
      }
      return false;
    }
    return true;
  }
}
