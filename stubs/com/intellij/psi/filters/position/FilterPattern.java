// Stand-in for the host platform's FilterPattern: an element pattern that asks an ElementFilter.
package com.intellij.psi.filters.position;

import com.intellij.patterns.ElementPattern;
import com.intellij.psi.PsiElement;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class FilterPattern implements ElementPattern<Object> {
  private final @NotNull ElementFilter myFilter;

  public FilterPattern(@NotNull ElementFilter filter) {
    myFilter = filter;
  }

  @Override
  public boolean accepts(@Nullable Object o, ProcessingContext context) {
    return o != null && myFilter.isClassAcceptable(o.getClass()) && myFilter.isAcceptable(o, o instanceof PsiElement ? (PsiElement)o : null);
  }
}
