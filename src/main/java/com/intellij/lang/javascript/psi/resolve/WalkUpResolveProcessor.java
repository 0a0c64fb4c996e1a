package com.intellij.lang.javascript.psi.resolve;

import com.intellij.psi.ResolveResult;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects what the resolve of a name finds walking up from the reference's place: the results, in the order found, and what
 * is known of the qualifier's type.
 */
public class WalkUpResolveProcessor {
  private final @NotNull List<JSTaggedResolveResult> myTaggedResolveResults = new ArrayList<>();
  private final @NotNull JSTypeInfo myTypeInfo = new JSTypeInfo();

  public void addResult(@NotNull JSTaggedResolveResult result) {
    myTaggedResolveResults.add(result);
  }

  public @NotNull List<JSTaggedResolveResult> getTaggedResolveResults() {
    return myTaggedResolveResults;
  }

  public @NotNull JSTypeInfo getTypeInfo() {
    return myTypeInfo;
  }

  public ResolveResult @NotNull [] getResults() {
    ResolveResult[] results = new ResolveResult[myTaggedResolveResults.size()];
    for (int i = 0; i < results.length; i++) {
      results[i] = myTaggedResolveResults.get(i).getResult();
    }
    return results;
  }
}
