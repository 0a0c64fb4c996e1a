package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.types.TypeScriptTypePredicateTypeImpl;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A call of a type predicate (`isFoo(x): x is Foo`, `asserts x is Foo`) with the element among its arguments (index -1: the
 * receiver of the call): the element is of the guarded type where the call is true, and not of it where it is false. Arguments
 * that only contain the element (`assert(x !== null)`) narrow through their own operations.
 */
public final class JSNarrowTypeByTypePredicateOperation extends JSConditionalTypeOperationBase {
  private final @Nullable JSType myPredicateType;
  private final @NotNull IntOpenHashSet myMatched;
  private final @NotNull IntOpenHashSet myMatchedNonReferences;
  private final @NotNull Map<Integer, JSTypeOperation> myOperations;
  private final boolean myAssertion;

  public JSNarrowTypeByTypePredicateOperation(@NotNull JSTypeOperation prev,
                                              @Nullable JSType predicateType,
                                              @NotNull IntOpenHashSet matched,
                                              @NotNull IntOpenHashSet matchedNonReferences,
                                              boolean assumeTrue,
                                              @NotNull Map<Integer, JSTypeOperation> operations,
                                              boolean assertion) {
    super(prev, assumeTrue);
    myPredicateType = predicateType;
    myMatched = matched;
    myMatchedNonReferences = matchedNonReferences;
    myOperations = operations;
    myAssertion = assertion;
  }

  @Override
  protected @Nullable JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType expandedType) {
    JSType result = expandedType;
    for (JSTypeOperation operation : myOperations.values()) {
      result = operation.apply(context);
      if (result == null) return null;
    }
    JSType predicate = JSTypeUtils.unwrapType(myPredicateType);
    if (myMatched.isEmpty() || !(predicate instanceof TypeScriptTypePredicateTypeImpl)) return result;
    TypeScriptTypePredicateTypeImpl predicateType = (TypeScriptTypePredicateTypeImpl)predicate;
    JSType guardType = predicateType.getGuardType();
    // `asserts x` without a type only says x is truthy.
    if (guardType == null) {
      return myAssertion ? new JSNarrowTypeByTruthinessOperation(JSDeclaredTypeOperation.DECLARED_TYPE, myAssumeTrue)
        .applyForPrevType(context, result) : result;
    }
    return context.getNarrowedType(result, guardType, myAssumeTrue,
                                   (member, type) -> TypeScriptTypeRelations.isTypeDerivedFrom(member, type, context.getContextElement()));
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    JSNarrowTypeByTypePredicateOperation that = (JSNarrowTypeByTypePredicateOperation)sameTypeOperation;
    return myAssertion == that.myAssertion &&
           myMatched.equals(that.myMatched) &&
           myMatchedNonReferences.equals(that.myMatchedNonReferences) &&
           myOperations.equals(that.myOperations) &&
           (myPredicateType == null ? that.myPredicateType == null : myPredicateType.isEquivalentTo(that.myPredicateType, null));
  }
}
