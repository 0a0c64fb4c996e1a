package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.types.JSPrimitiveLiteralType;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;

/**
 * The JavaScript form of the assignment: variables have no declared type to keep, so after it x is of the value's type (a
 * literal's primitive type where x is not const, as it may be set to other values of it).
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
    if (myElement instanceof JSVariable && ((JSVariable)myElement).isConst() || !(valueType instanceof JSPrimitiveLiteralType)) return valueType;
    return ((JSPrimitiveLiteralType<?>)valueType).asPrimitiveType();
  }
}
