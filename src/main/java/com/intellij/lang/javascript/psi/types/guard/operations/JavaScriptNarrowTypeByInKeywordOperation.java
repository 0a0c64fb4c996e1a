/*
 * Narrows x by an `in` check. Each member of the previous type is kept when its having a known
 * property of that name matches the assumed outcome. The property name arrives as a string, and
 * its source element takes part only in equality.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `"name" in x`: x is one of the members that have the property (assumed false: that don't).
 */
public class JavaScriptNarrowTypeByInKeywordOperation extends JSConditionalTypeOperationBase {
  /**
   * Compared only in checkOwnEquality.
   */
  private final @NotNull PsiElement myPropertySource;
  private final @NotNull String myProperty;

  public JavaScriptNarrowTypeByInKeywordOperation(@NotNull JSTypeOperation prev,
                                                  @NotNull PsiElement propertySource,
                                                  @NotNull String property,
                                                  boolean assumeTrue) {
    super(prev, assumeTrue);
    myPropertySource = propertySource;
    myProperty = property;
  }

  @Override
  protected @Nullable JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType expandedType) {
    // For example, with x of `{a: number} | {b: string}`, `"a" in x` keeps `{a: number}` when
    // assumed true and `{b: string}` when assumed false. A null property type counts as lacking
    // the property.
    JSType result = JSApplyTypeOperationContext.filter(
      expandedType, member -> (JSApplyTypeOperationContext.getPropertyType(member, myProperty) != null) == myAssumeTrue);
    // No member tells: the check narrows nothing.
    return result != null ? result : expandedType;
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    JavaScriptNarrowTypeByInKeywordOperation that = (JavaScriptNarrowTypeByInKeywordOperation)sameTypeOperation;
    return myProperty.equals(that.myProperty) && myPropertySource.equals(that.myPropertySource);
  }
}
