/*
 * Works out x's type after a write to it. The previous operation gives the type before.
 * JSTypeGuardUtil.getInitializerExpression finds the written value from the element, and
 * narrowByValueType combines the two. Subclasses override narrowByValueType alone, so the early
 * exits in applyForPrevType hold for them too.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.codeInsight.highlighting.ReadWriteAccessDetector;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.guard.JSTypeGuardUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `x = value` (or a declaration with an initializer): after it, x is of the members of its declared type that the value may
 * be, or of the value's type where none fits. A compound assignment (`x += 1`), a value that reads the same property of this,
 * or an unknown value keep the type before.
 */
public class TypeScriptNarrowTypeByAssignmentOperation extends JSTypeOperationWithPrev {
  /**
   * The written element, from which the value expression is found; protected so subclasses can
   * inspect it, as the JavaScript form does for a const variable.
   */
  protected final @NotNull PsiElement myElement;
  /**
   * ReadWrite marks a compound assignment.
   */
  private final @NotNull ReadWriteAccessDetector.Access myAccess;
  private final boolean myDeclarationPlace;
  private final boolean myCircularThisPropertyAssignment;
  private final boolean myInConstructor;

  public TypeScriptNarrowTypeByAssignmentOperation(@NotNull JSTypeOperation prev,
                                                   @NotNull PsiElement element,
                                                   @NotNull ReadWriteAccessDetector.Access access,
                                                   boolean declarationPlace,
                                                   boolean circularThisPropertyAssignment,
                                                   boolean inConstructor) {
    super(prev);
    myElement = element;
    myAccess = access;
    myDeclarationPlace = declarationPlace;
    myCircularThisPropertyAssignment = circularThisPropertyAssignment;
    myInConstructor = inConstructor;
  }

  @Override
  protected @Nullable JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType expandedType) {
    // A ReadWrite access reads the old value as well as writing, so the value expression alone
    // does not give the new type. In this case and the circular case, the type before stays.
    if (myAccess == ReadWriteAccessDetector.Access.ReadWrite || myCircularThisPropertyAssignment) return expandedType;
    JSExpression value = JSTypeGuardUtil.getInitializerExpression(myElement);
    JSType valueType = value == null ? null : JSResolveUtil.getExpressionJSType(value);
    // With no value, or a value of unknown type, no narrowing is done.
    if (valueType == null) return expandedType;
    return narrowByValueType(expandedType, valueType);
  }

  protected @NotNull JSType narrowByValueType(@NotNull JSType type, @NotNull JSType valueType) {
    // For example, declared `string | number | undefined` assigned "a": only string accepts the
    // literal, so the result is string.
    JSType result = JSApplyTypeOperationContext.filter(type, member -> member.isDirectlyAssignableType(valueType, null));
    // Where no member fits, say number assigned a string value, the result is the value's type
    // string, not the declared type.
    return result != null ? result : valueType;
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    TypeScriptNarrowTypeByAssignmentOperation that = (TypeScriptNarrowTypeByAssignmentOperation)sameTypeOperation;
    // All five fields are compared, so the declaration-place and constructor flags separate
    // operations that are otherwise equal.
    return myElement.equals(that.myElement) && myAccess == that.myAccess && myDeclarationPlace == that.myDeclarationPlace &&
           myCircularThisPropertyAssignment == that.myCircularThisPropertyAssignment && myInConstructor == that.myInConstructor;
  }
}
