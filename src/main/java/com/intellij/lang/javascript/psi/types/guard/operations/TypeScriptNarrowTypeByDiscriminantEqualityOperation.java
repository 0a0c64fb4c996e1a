/*
 * Narrows x by comparing one of its properties with a value. For each member of the previous type
 * the property type is looked up, and narrowByValue tells whether the value may be (or, assumed
 * false, need not be) the property's value. On an optional chain assumed true, null and undefined
 * members are dropped first. keepsMembersWithoutProperty decides members that lack the property,
 * and subclasses may override it.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.psi.tree.IElementType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `x.kind === "a"`: x is one of the members whose kind property may be "a" (assumed false: whose kind isn't just "a"). The key
 * "_$_$ELVIS$_$_" stands for a check on an optional chain `x?.y`: where it holds, x is neither null nor undefined.
 */
public class TypeScriptNarrowTypeByDiscriminantEqualityOperation extends JSConditionalTypeOperationBase {
  static final String ELVIS_KEY = "_$_$ELVIS$_$_";

  /**
   * The comparison sign; read only by checkOwnEquality.
   */
  private final @Nullable IElementType mySign;
  private final @NotNull JSExpression myValue;
  protected final @NotNull String myProperty;
  private final boolean myElvis;

  public TypeScriptNarrowTypeByDiscriminantEqualityOperation(@NotNull JSTypeOperation prev,
                                                             @Nullable IElementType sign,
                                                             @NotNull JSExpression value,
                                                             @NotNull String property,
                                                             boolean assumeTrue,
                                                             boolean elvis) {
    super(prev, assumeTrue);
    mySign = sign;
    myValue = value;
    myProperty = property;
    myElvis = elvis;
  }

  @Override
  protected @Nullable JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType expandedType) {
    // This step runs only when the check is assumed true, since a false optional-chain check says
    // nothing about x being null.
    if (myAssumeTrue && (ELVIS_KEY.equals(myProperty) || myElvis)) {
      JSType notNull = JSApplyTypeOperationContext.filter(expandedType, member -> !JSNarrowTypeByTruthinessOperation.isNullOrUndefined(member));
      // For the marker key nothing else is compared, so the non-null members are the result. If
      // there are none, the null result marks the path impossible.
      if (ELVIS_KEY.equals(myProperty) || notNull == null) return notNull;
      // The property check below then sees only the non-null members.
      expandedType = notNull;
    }
    // Reached with the marker key only when assumed false; no narrowing follows.
    if (ELVIS_KEY.equals(myProperty)) return expandedType;
    JSType valueType = JSResolveUtil.getExpressionJSType(myValue);
    if (valueType == null) return expandedType;
    JSType result = JSApplyTypeOperationContext.filter(expandedType, member -> {
      JSType propertyType = JSApplyTypeOperationContext.getPropertyType(member, myProperty);
      if (propertyType == null) return keepsMembersWithoutProperty();
      // A null from narrowByValue rules the member out. For `x.kind === "a"` on `{kind: "a"} |
      // {kind: "b"}`, only the first stays.
      return JSApplyTypeOperationContext.narrowByValue(propertyType, valueType, myAssumeTrue) != null;
    });
    // When every member is ruled out, the type stays unchanged, so only the optional-chain step
    // can make the path impossible.
    return result != null ? result : expandedType;
  }

  /**
   * Whether a member without the property stays: in TypeScript it can't have the compared value.
   */
  protected boolean keepsMembersWithoutProperty() {
    return !myAssumeTrue;
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    TypeScriptNarrowTypeByDiscriminantEqualityOperation that = (TypeScriptNarrowTypeByDiscriminantEqualityOperation)sameTypeOperation;
    // mySign takes part here, so otherwise equal checks with different signs are not equal.
    return mySign == that.mySign && myElvis == that.myElvis && myProperty.equals(that.myProperty) && myValue.equals(that.myValue);
  }
}
