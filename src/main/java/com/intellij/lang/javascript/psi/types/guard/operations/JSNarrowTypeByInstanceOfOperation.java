/*
 * Narrows by an instanceof check. The class expression is resolved by its reference name, and a
 * named instance type is built from the class's qualified name. The apply context then keeps the
 * members assignable to that type when the check holds, or the other members when it fails.
 * Anything that doesn't lead to a JSClass with a qualified name leaves the type unchanged.
 */
package com.intellij.lang.javascript.psi.types.guard.operations;

import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSourceFactory;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.psi.util.JSStubBasedPsiTreeUtil;
import com.intellij.psi.PsiElement;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * `x instanceof C`: x is a C where the check holds, and not a C where it fails.
 */
public class JSNarrowTypeByInstanceOfOperation extends JSConditionalTypeOperationBase {
  private final @NotNull JSExpression myClassExpression;

  public JSNarrowTypeByInstanceOfOperation(@NotNull JSTypeOperation prev, @NotNull JSExpression classExpression, boolean assumeTrue) {
    super(prev, assumeTrue);
    myClassExpression = classExpression;
  }

  @Override
  protected @Nullable JSType applyForPrevType(@NotNull JSApplyTypeOperationContext context, @NotNull JSType expandedType) {
    // Only a reference expression yields a name. Any other class expression ends in the unchanged
    // type below.
    String className = myClassExpression instanceof JSReferenceExpression ? ((JSReferenceExpression)myClassExpression).getReferenceName() : null;
    PsiElement resolved = className == null ? null : JSStubBasedPsiTreeUtil.resolveLocally(className, myClassExpression);
    // A class that can't be found narrows nothing.
    if (!(resolved instanceof JSClass)) return expandedType;
    String qualifiedName = ((JSClass)resolved).getQualifiedName();
    if (qualifiedName == null) return expandedType;
    // JSContext.INSTANCE makes this the type of the class's instances, not of the constructor
    // itself.
    JSType classType = JSNamedTypeFactory.createType(qualifiedName, JSTypeSourceFactory.createTypeSource(resolved, true), JSContext.INSTANCE);
    // isTypeDerivedFrom asks whether the class type takes the member. Example: Dog | string with C
    // = Dog gives Dog on true and string on false. When no member is related, true gives the class
    // type, and when all are, false keeps the type as it was.
    return context.getNarrowedType(expandedType, classType, myAssumeTrue,
                                   (member, type) -> TypeScriptTypeRelations.isTypeDerivedFrom(member, type, context.getContextElement()));
  }

  @Override
  protected boolean checkOwnEquality(@NotNull JSTypeOperation sameTypeOperation) {
    return myClassExpression.equals(((JSNarrowTypeByInstanceOfOperation)sameTypeOperation).myClassExpression);
  }
}
