/*
 * Factory methods that start patterns on JavaScript PSI. Most return a Capture bound to one PSI
 * class. jsArgument and asAssignedValue add one condition that climbs from the element to its
 * parents. jsArgument checks the element's position in a call's arguments and the callee.
 * asAssignedValue checks the assigned field's name and the text of its qualifier. or and not pass
 * their arguments straight to StandardPatterns.
 */
package com.intellij.lang.javascript.patterns;

import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSAssignmentExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.patterns.ElementPattern;
import com.intellij.patterns.PatternCondition;
import com.intellij.patterns.StandardPatterns;
import com.intellij.util.ArrayUtil;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * Starting points for patterns on JavaScript PSI: expressions, literals, references, properties, calls and their arguments.
 */
public class JSPatterns {
  public static @NotNull JSElementPattern.Capture<JSExpression> jsExpression() {
    return new JSElementPattern.Capture<>(JSExpression.class);
  }

  public static @NotNull JSElementPattern.Capture<JSLiteralExpression> jsLiteralExpression() {
    return new JSElementPattern.Capture<>(JSLiteralExpression.class);
  }

  /**
   * A literal that also meets the pattern (e.g. {@link #jsArgument}).
   */
  public static @NotNull JSElementPattern.Capture<JSLiteralExpression> jsLiteralExpression(@NotNull ElementPattern<? extends JSExpression> pattern) {
    return jsLiteralExpression().and(pattern);
  }

  public static @NotNull JSElementPattern.Capture<JSLiteralExpression> jsLiteral() {
    // Same pattern as jsLiteralExpression, built afresh on each call.
    return jsLiteralExpression();
  }

  public static @NotNull JSReferenceExpressionPattern jsReferenceExpression() {
    return new JSReferenceExpressionPattern();
  }

  public static @NotNull JSElementPattern.Capture<JSProperty> jsProperty() {
    return new JSElementPattern.Capture<>(JSProperty.class);
  }

  public static @NotNull JSElementPattern.Capture<JSCallExpression> jsCallExpression() {
    return new JSElementPattern.Capture<>(JSCallExpression.class);
  }

  /**
   * The argument at the index of a call (or {@code new}) whose method expression meets the pattern.
   */
  public static @NotNull JSElementPattern.Capture<JSExpression> jsArgument(@NotNull ElementPattern<? extends JSExpression> methodExpression,
                                                                          int index) {
    return jsExpression().with(new PatternCondition<>("jsArgument") {
      @Override
      public boolean accepts(JSExpression expression, ProcessingContext context) {
        // Only a direct child of an argument list that sits directly in a call qualifies; anything
        // else, such as an argument nested inside another expression, is rejected.
        if (!(expression.getParent() instanceof JSArgumentList argumentList) ||
            !(argumentList.getParent() instanceof JSCallExpression call)) {
          return false;
        }
        JSExpression[] arguments = call.getArguments();
        // Compared by identity, so the element must be the very node at that index. For example,
        // in f(a, b) with index 1, b passes and a fails, and index 2 fails because there are only
        // two arguments. The callee pattern is tried last, after the cheaper checks.
        return index < arguments.length && arguments[index] == expression && methodExpression.accepts(call.getMethodExpression(), context);
      }
    });
  }

  /**
   * The value assigned to the field {@code name} of one of the qualifiers ({@code axios.defaults.baseURL = value});
   * the qualifier {@code *} stands for any qualifier, or none.
   */
  public static @NotNull JSElementPattern.Capture<JSExpression> asAssignedValue(@NotNull String name, String @NotNull ... qualifiers) {
    return jsExpression().with(new PatternCondition<>("asAssignedValue") {
      @Override
      public boolean accepts(JSExpression expression, ProcessingContext context) {
        // Only the right operand qualifies: in x = y, y can match but x never does.
        if (!(expression.getParent() instanceof JSAssignmentExpression assignment) || assignment.getROperand() != expression) return false;
        JSDefinitionExpression definition = assignment.getDefinitionExpression();
        // The last name of the assigned reference is compared. For example, in a.b.baseURL = v the
        // name checked is baseURL.
        if (definition == null || !(definition.getExpression() instanceof JSReferenceExpression reference) ||
            !name.equals(reference.getReferenceName())) {
          return false;
        }
        // A "*" anywhere among the qualifiers accepts any qualifier, including none, before the
        // qualifier is read.
        if (ArrayUtil.contains("*", qualifiers)) return true;
        JSExpression qualifier = reference.getQualifier();
        // Compared as source text, so the qualifier must be written exactly as listed. For
        // example, in a.b.baseURL = v the text is "a.b". An unqualified baseURL = v fails unless
        // "*" was given.
        return qualifier != null && List.of(qualifiers).contains(qualifier.getText());
      }
    });
  }

  @SafeVarargs
  public static <E> @NotNull ElementPattern<E> or(ElementPattern<? extends E> @NotNull ... patterns) {
    return StandardPatterns.or(patterns);
  }

  public static <E> @NotNull ElementPattern<E> not(@NotNull ElementPattern<E> pattern) {
    return StandardPatterns.not(pattern);
  }
}
