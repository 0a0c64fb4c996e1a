// Stand-in for the Java plug-in's PsiMethodPattern: a Java method that meets all the pattern's conditions.
package com.intellij.patterns;

import com.intellij.psi.PsiClass;
import com.intellij.psi.PsiMethod;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

import java.util.List;

public class PsiMethodPattern extends PsiElementPattern<PsiMethod, PsiMethodPattern> {
  PsiMethodPattern() {
    this(List.of(), List.of());
  }

  private PsiMethodPattern(@NotNull List<PatternCondition<? super PsiMethod>> conditions, @NotNull List<ElementPattern<?>> alternatives) {
    super(PsiMethod.class, conditions, alternatives);
  }

  @Override
  protected PsiMethodPattern copy(@NotNull List<PatternCondition<? super PsiMethod>> conditions, @NotNull List<ElementPattern<?>> alternatives) {
    return new PsiMethodPattern(conditions, alternatives);
  }

  public @NotNull PsiMethodPattern withParameterCount(int count) {
    return with(new PatternCondition<PsiMethod>("withParameterCount") {
      @Override
      public boolean accepts(PsiMethod method, ProcessingContext context) {
        return method.getParameterList().getParametersCount() == count;
      }
    });
  }

  /** The method is declared in the class of the qualified name. */
  public @NotNull PsiMethodPattern definedInClass(@NotNull String qualifiedName) {
    // This stub checks only the method's own containing class, unlike the Java plug-in's version,
    // which also accepts a method whose super method is declared in the named class.
    return with(new PatternCondition<PsiMethod>("definedInClass") {
      @Override
      public boolean accepts(PsiMethod method, ProcessingContext context) {
        PsiClass aClass = method.getContainingClass();
        return aClass != null && qualifiedName.equals(aClass.getQualifiedName());
      }
    });
  }
}
