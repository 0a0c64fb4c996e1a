/*
 * Widens an array's element type after a mutation. The known types of a call's arguments, or else
 * of the single assigned value, are joined with the current element type into a new array type. A
 * type that doesn't unwrap to JSArrayTypeImpl passes through unchanged. The index is read only
 * when comparing operations.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSArrayTypeImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An evolving array (`let a = []` with no type): `a.push(v)`, `a.unshift(v)` or `a[i] = v` add v's type to its element type.
 */
public final class JSNarrowTypeByArrayMutationOperation extends JSTypeOperationWithPrev {
  private final @Nullable JSCallExpression myCall;
  private final @Nullable JSExpression myIndex;
  private final @Nullable JSExpression myValue;

  public JSNarrowTypeByArrayMutationOperation(@NotNull JSTypeOperation prev,
                                              @Nullable JSCallExpression call,
                                              @Nullable JSExpression index,
                                              @Nullable JSExpression value) {
    super(prev);
    myCall = call;
    myIndex = index;
    myValue = value;
  }

  @Override
  protected @Nullable JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType expandedType) {
    JSType unwrapped = JSTypeUtils.unwrapType(expandedType);
    if (!(unwrapped instanceof JSArrayTypeImpl)) return expandedType;
    List<JSType> elementTypes = new ArrayList<>();
    JSType elementType = ((JSArrayTypeImpl)unwrapped).getType();
    // Leaving any out lets the added types stand alone. Example: element type any and push(1)
    // typed number leaves just number, so the result is number[].
    if (!JSTypeUtils.isAnyType(elementType)) elementTypes.add(elementType);
    // A call takes precedence over myValue, and all of its arguments count. With neither, nothing
    // is added.
    JSExpression[] added = myCall != null ? myCall.getArguments() : myValue != null ? new JSExpression[]{myValue} : new JSExpression[0];
    for (JSExpression expression : added) {
      // An argument whose type isn't known is skipped rather than widening the element to
      // anything.
      JSType type = JSResolveUtil.getExpressionJSType(expression);
      if (type != null) elementTypes.add(type);
    }
    // Reached only when the element type is any and no added type is known, so the array is left
    // as it was.
    if (elementTypes.isEmpty()) return expandedType;
    // With a single entry, union returns that type itself. Otherwise elementType only lends its
    // source to the new union.
    return new JSArrayTypeImpl(JSApplyTypeOperationContext.union(elementType, elementTypes), expandedType.getSource());
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    JSNarrowTypeByArrayMutationOperation that = (JSNarrowTypeByArrayMutationOperation)sameTypeOperation;
    return Objects.equals(myCall, that.myCall) && Objects.equals(myIndex, that.myIndex) && Objects.equals(myValue, that.myValue);
  }
}
