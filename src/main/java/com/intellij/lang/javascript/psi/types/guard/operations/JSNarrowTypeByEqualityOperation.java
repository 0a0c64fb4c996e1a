package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `x === value` (or `!==`, `==`, `!=`): x is the value's type where they are equal, and not that value where they differ.
 * `x == null` also takes in undefined.
 */
public class JSNarrowTypeByEqualityOperation extends JSConditionalTypeOperationBase {
  private final @NotNull IElementType mySign;
  private final @NotNull JSExpression myExpression;

  public JSNarrowTypeByEqualityOperation(@NotNull JSTypeOperation prev,
                                         @NotNull IElementType sign,
                                         @NotNull JSExpression expression,
                                         boolean assumeTrue) {
    super(prev, assumeTrue);
    mySign = sign;
    myExpression = expression;
  }

  @Override
  protected @Nullable JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType expandedType) {
    JSType valueType = JSResolveUtil.getExpressionJSType(myExpression);
    if (valueType == null) return expandedType;
    boolean loose = mySign == JSTokenTypes.EQEQ || mySign == JSTokenTypes.NE;
    if (JSNarrowTypeByTruthinessOperation.isNullOrUndefined(valueType)) {
      boolean isNull = JSApplyTypeOperationContext.isNull(valueType);
      // == null and == undefined hold for both; === only for the one compared with.
      return JSApplyTypeOperationContext.filter(expandedType, member -> {
        boolean matches = loose ? JSNarrowTypeByTruthinessOperation.isNullOrUndefined(member)
                                : isNull ? JSApplyTypeOperationContext.isNull(member) : JSApplyTypeOperationContext.isUndefined(member);
        return matches == myAssumeTrue;
      });
    }
    JSType result = JSApplyTypeOperationContext.narrowByValue(expandedType, valueType, myAssumeTrue);
    // Equal to a value none of the members can hold (a loose == may still hold): the type stays as it was.
    return result != null ? result : myAssumeTrue ? expandedType : null;
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    JSNarrowTypeByEqualityOperation that = (JSNarrowTypeByEqualityOperation)sameTypeOperation;
    return mySign == that.mySign && myExpression.equals(that.myExpression);
  }
}
