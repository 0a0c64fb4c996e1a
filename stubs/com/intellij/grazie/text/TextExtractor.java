// Stand-in for the grammar checker plug-in's TextExtractor: a language's extension that finds the prose in its PSI.
package com.intellij.grazie.text;

import com.intellij.lang.LanguageExtension;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Set;

public abstract class TextExtractor {
  private static final LanguageExtension<TextExtractor> EP = new LanguageExtension<>("com.intellij.grazie.textExtractor");

  protected abstract @Nullable TextContent buildTextContent(@NotNull PsiElement element, @NotNull Set<TextContent.TextDomain> allowedDomains);

  /** The content holding the element: the one the extractor of its language builds for it or its nearest parent that has one. */
  public static @Nullable TextContent findTextAt(@NotNull PsiElement psi, @NotNull Set<TextContent.TextDomain> allowedDomains) {
    for (PsiElement element = psi; element != null && !(element instanceof PsiFile); element = element.getParent()) {
      for (TextExtractor extractor : EP.allForLanguage(element.getLanguage())) {
        TextContent content = extractor.buildTextContent(element, allowedDomains);
        if (content != null && allowedDomains.contains(content.getDomain())) return content;
      }
    }
    return null;
  }
}
