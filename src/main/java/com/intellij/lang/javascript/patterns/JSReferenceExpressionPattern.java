package com.intellij.lang.javascript.patterns;

import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * A pattern on JavaScript reference expressions: by their name, qualified name or qualifier.
 */
public class JSReferenceExpressionPattern extends JSElementPattern<JSReferenceExpression, JSReferenceExpressionPattern> {
  JSReferenceExpressionPattern() {
    this(List.of(), List.of());
  }

  private JSReferenceExpressionPattern(@NotNull List<PatternCondition<? super JSReferenceExpression>> conditions,
                                       @NotNull List<ElementPattern<?>> alternatives) {
    super(JSReferenceExpression.class, conditions, alternatives);
  }

  @Override
  protected JSReferenceExpressionPattern copy(@NotNull List<PatternCondition<? super JSReferenceExpression>> conditions,
                                              @NotNull List<ElementPattern<?>> alternatives) {
    return new JSReferenceExpressionPattern(conditions, alternatives);
  }

  /**
   * The referenced name (the last one of {@code a.b.c}) is one of the names.
   */
  public JSReferenceExpressionPattern withReferenceNames(String @NotNull ... names) {
    return with(new PatternCondition<>("withReferenceNames") {
      @Override
      public boolean accepts(JSReferenceExpression expression, ProcessingContext context) {
        return expression.getReferenceName() != null && List.of(names).contains(expression.getReferenceName());
      }
    });
  }

  /**
   * The whole name as written ({@code $http.get}, {@code axiosInstance.post}) starts with the prefix.
   */
  public JSReferenceExpressionPattern withNameStartingWith(@NotNull String prefix) {
    return with(new PatternCondition<>("withNameStartingWith") {
      @Override
      public boolean accepts(JSReferenceExpression expression, ProcessingContext context) {
        return expression.getText().startsWith(prefix);
      }
    });
  }

  /**
   * The reference is exactly the dotted name: {@code axios.create} matches {@code axios.create} and not {@code my.axios.create}.
   */
  public JSReferenceExpressionPattern withQualifiedName(@NotNull String qualifiedName) {
    String[] names = qualifiedName.split("\\.");
    return with(new PatternCondition<>("withQualifiedName") {
      @Override
      public boolean accepts(JSReferenceExpression expression, ProcessingContext context) {
        return JSSymbolUtil.isAccurateReferenceExpressionName(expression, names);
      }
    });
  }

  /**
   * The reference has no qualifier.
   */
  public JSReferenceExpressionPattern unqualified() {
    return with(new PatternCondition<>("unqualified") {
      @Override
      public boolean accepts(JSReferenceExpression expression, ProcessingContext context) {
        return expression.getQualifier() == null;
      }
    });
  }
}
