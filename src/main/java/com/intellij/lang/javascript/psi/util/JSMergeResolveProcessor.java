/*
 * Collects, in the order the scope walk meets them, the elements whose declared name, as read by
 * JSFindFirstResolveProcessor.getDeclaredName, equals the given name. Definition expressions are
 * skipped unless includeDefinitions is set.
 */
package com.intellij.lang.javascript.psi.util;

import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.ResolveState;
import com.intellij.psi.scope.PsiScopeProcessor;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects every declaration of the name that a scope walk meets, in order; definition expressions (a = ...) count
 * only where asked for.
 */
public class JSMergeResolveProcessor implements PsiScopeProcessor {
  private final @NotNull String myName;
  private final boolean myIncludeDefinitions;
  private final List<PsiElement> myResults = new ArrayList<>();

  public JSMergeResolveProcessor(@NotNull String name, boolean includeDefinitions) {
    myName = name;
    myIncludeDefinitions = includeDefinitions;
  }

  @Override
  public boolean execute(@NotNull PsiElement element, @NotNull ResolveState state) {
    if (!myIncludeDefinitions && element instanceof JSDefinitionExpression) return true;
    // The contains check scans the list, so an element met twice is kept once, at its first
    // position.
    if (myName.equals(JSFindFirstResolveProcessor.getDeclaredName(element)) && !myResults.contains(element)) {
      myResults.add(element);
    }
    // Always returning true means the walk is never stopped early.
    return true;
  }

  public @NotNull List<PsiElement> getResults() {
    // This is the live list, so further execute calls keep adding to it.
    return myResults;
  }
}
