// Stand-in for the host platform's SearchRequestCollector: the extra word searches that search contributors ask for.
package com.intellij.psi.search;

import com.intellij.psi.PsiElement;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

public class SearchRequestCollector {
  private final List<PsiSearchRequest> myWordRequests = new ArrayList<>();

  public void searchWord(@NotNull String word, @NotNull SearchScope searchScope, boolean caseSensitive, @NotNull PsiElement searchTarget) {
    myWordRequests.add(new PsiSearchRequest(searchScope, word, caseSensitive, searchTarget));
  }

  public @NotNull List<PsiSearchRequest> takeSearchRequests() {
    List<PsiSearchRequest> requests = new ArrayList<>(myWordRequests);
    myWordRequests.clear();
    return requests;
  }
}
