/*
 * Narrows x by a switch over one of its properties. The inherited getCaseTypes gives the types of
 * the case values for clauses start to end. Each member of the previous type is kept when its
 * property of that name may take one of those values. Where no member matches, the type is
 * returned unchanged; unlike the parent, it is not unioned with the case types.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.JSType;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `switch (x.kind)`: in the case clauses from start to end, x is one of the members whose kind property may be one of their values.
 */
public final class JSNarrowTypeBySwitchOperation extends JSNarrowTypeBySwitchDiscriminantOperation {
  /**
   * The `x.kind` reference; narrowing reads only its reference name, and equality compares the
   * whole reference.
   */
  private final @NotNull JSReferenceExpression myDiscriminant;

  public JSNarrowTypeBySwitchOperation(@NotNull JSTypeOperation prev,
                                       @NotNull JSSwitchStatement statement,
                                       @NotNull JSReferenceExpression discriminant,
                                       int start,
                                       int end) {
    super(prev, statement, start, end);
    myDiscriminant = discriminant;
  }

  @Override
  protected @Nullable JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType expandedType) {
    String property = myDiscriminant.getReferenceName();
    List<JSType> caseTypes = getCaseTypes();
    // The type stays as it was for a reference without a name, a null case list (a default clause
    // or an untyped value) or an empty range, such as start 3 with end 2.
    if (property == null || caseTypes == null || caseTypes.isEmpty()) return expandedType;
    JSType result = JSApplyTypeOperationContext.filter(expandedType, member -> {
      JSType propertyType = JSApplyTypeOperationContext.getPropertyType(member, property);
      // A member with no known property type stays. For example, with x of `{kind: "a"} | {kind:
      // "b"}` and `case "a"`, the first member's kind accepts "a" and is kept, while the second is
      // dropped.
      return propertyType == null || caseTypes.stream().anyMatch(caseType -> propertyType.isDirectlyAssignableType(caseType, null));
    });
    // Where every member is dropped, this operation never marks the path impossible.
    return result != null ? result : expandedType;
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    return super.checkOwnEquality(sameTypeOperation) &&
           myDiscriminant.equals(((JSNarrowTypeBySwitchOperation)sameTypeOperation).myDiscriminant);
  }
}
