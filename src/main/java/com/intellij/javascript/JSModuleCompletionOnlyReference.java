package com.intellij.javascript;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.javascript.psi.resolve.JSModuleReferenceContributor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReferenceBase;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The reference over a module path that only offers completion: the module names the applicable
 * contributors suggest. It resolves to nothing; it is soft unless it is the only reference of the
 * path, so a path no contributor understands is still reported.
 */
public class JSModuleCompletionOnlyReference extends PsiReferenceBase<PsiElement> {
  @NotNull private final String myUnquotedText;
  @NotNull private final List<? extends JSModuleReferenceContributor> myContributors;

  public JSModuleCompletionOnlyReference(@NotNull String unquotedText,
                                         @NotNull PsiElement host,
                                         int offset,
                                         @NotNull List<? extends JSModuleReferenceContributor> contributors,
                                         boolean isOnlyReference) {
    super(host, TextRange.from(offset, unquotedText.length()), !isOnlyReference);
    myUnquotedText = unquotedText;
    myContributors = contributors;
  }

  @Override
  public @Nullable PsiElement resolve() {
    return null;
  }

  @Override
  public Object @NotNull [] getVariants() {
    List<LookupElement> result = new ArrayList<>();
    for (JSModuleReferenceContributor contributor : myContributors) {
      result.addAll(contributor.getLookupElements(myUnquotedText, getElement()));
    }
    return result.toArray();
  }
}
