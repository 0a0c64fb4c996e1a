package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * The JavaScript form of the assignment: variables have no declared type to keep, so after it x is of the value's type.
 */
public final class JavaScriptNarrowTypeByAssignmentOperation extends TypeScriptNarrowTypeByAssignmentOperation {
  public JavaScriptNarrowTypeByAssignmentOperation(@NotNull JSTypeOperation prev,
                                                   @NotNull PsiElement element,
                                                   @NotNull ReadWriteAccessDetector.Access access,
                                                   boolean declarationPlace,
                                                   boolean circularThisPropertyAssignment,
                                                   boolean inConstructor) {
    super(prev, element, access, declarationPlace, circularThisPropertyAssignment, inConstructor);
  }

  @Override
  protected @NotNull JSType narrowByValueType(@NotNull JSType type, @NotNull JSType valueType) {
    return valueType;
  }
}
