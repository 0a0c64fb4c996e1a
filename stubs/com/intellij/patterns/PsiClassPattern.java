// Stand-in for the Java plug-in's PsiClassPattern: a Java class that meets all the pattern's conditions.
package com.intellij.patterns;

import com.intellij.psi.PsiClass;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class PsiClassPattern extends PsiElementPattern<PsiClass, PsiClassPattern> {
  PsiClassPattern() {
    this(List.of(), List.of());
  }

  private PsiClassPattern(@NotNull List<PatternCondition<? super PsiClass>> conditions, @NotNull List<ElementPattern<?>> alternatives) {
    super(PsiClass.class, conditions, alternatives);
  }

  @Override
  protected PsiClassPattern copy(@NotNull List<PatternCondition<? super PsiClass>> conditions, @NotNull List<ElementPattern<?>> alternatives) {
    return new PsiClassPattern(conditions, alternatives);
  }

  public @NotNull PsiClassPattern withQualifiedName(@NotNull ElementPattern<String> namePattern) {
    return with(new PatternCondition<PsiClass>("withQualifiedName") {
      @Override
      public boolean accepts(PsiClass aClass, ProcessingContext context) {
        return namePattern.accepts(aClass.getQualifiedName(), context);
      }
    });
  }
}
