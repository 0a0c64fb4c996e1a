package com.intellij.javascript.testFramework.jasmine;

import com.intellij.javascript.testFramework.AbstractTestStructureElement;
import com.intellij.javascript.testFramework.util.JSTestNamePattern;
import com.intellij.lang.javascript.psi.JSCallExpression;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A describe(...) suite or an it(...)/test(...) spec of a Jasmine-style test file.
 */
public abstract class AbstractJasmineElement extends AbstractTestStructureElement<JasmineSuiteStructure> {
  protected AbstractJasmineElement(@NotNull String name, @NotNull JSCallExpression enclosingCallExpression,
                                   @Nullable JasmineSuiteStructure parent) {
    super(enclosingCallExpression, name, parent);
  }

  public @NotNull JSCallExpression getEnclosingCallExpression() {
    return (JSCallExpression)getEnclosingPsiElement();
  }

  @Override
  public abstract @NotNull List<AbstractJasmineElement> getChildren();

  /**
   * The names from the outermost suite down to this element, each matched as it is written.
   */
  public @NotNull List<JSTestNamePattern> getTestTreePathPatterns() {
    List<JSTestNamePattern> result = new ArrayList<>();
    for (AbstractJasmineElement element = this; element != null; element = element.getParent()) {
      result.add(JSTestNamePattern.literalPattern(element.getName()));
    }
    Collections.reverse(result);
    return result;
  }
}
