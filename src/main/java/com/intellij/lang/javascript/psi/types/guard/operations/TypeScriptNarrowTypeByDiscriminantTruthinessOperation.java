package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `if (x.value)`: x is one of the members whose property may be truthy (assumed false: that may be falsy, as all may); on an
 * optional chain `x?.value` also neither null nor undefined.
 */
public class TypeScriptNarrowTypeByDiscriminantTruthinessOperation extends JSConditionalTypeOperationBase {
  protected final @NotNull String myProperty;
  private final boolean myElvis;

  public TypeScriptNarrowTypeByDiscriminantTruthinessOperation(@NotNull JSTypeOperation prev,
                                                               @NotNull String property,
                                                               boolean assumeTrue,
                                                               boolean elvis) {
    super(prev, assumeTrue);
    myProperty = property;
    myElvis = elvis;
  }

  @Override
  protected @Nullable JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType expandedType) {
    if (!myAssumeTrue) return expandedType;
    JSType result = JSApplyTypeOperationContext.filter(expandedType, member -> {
      if (myElvis && JSNarrowTypeByTruthinessOperation.isNullOrUndefined(member)) return false;
      JSType propertyType = JSApplyTypeOperationContext.getPropertyType(member, myProperty);
      if (propertyType == null) return keepsMembersWithoutProperty();
      // A property that is only ever null or undefined is never truthy.
      return JSApplyTypeOperationContext.filter(propertyType, type -> !JSNarrowTypeByTruthinessOperation.isNullOrUndefined(type)) != null;
    });
    return result != null ? result : expandedType;
  }

  /**
   * Whether a member without the property stays: in TypeScript its property reads undefined, never truthy.
   */
  protected boolean keepsMembersWithoutProperty() {
    return false;
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    TypeScriptNarrowTypeByDiscriminantTruthinessOperation that = (TypeScriptNarrowTypeByDiscriminantTruthinessOperation)sameTypeOperation;
    return myElvis == that.myElvis && myProperty.equals(that.myProperty);
  }
}
