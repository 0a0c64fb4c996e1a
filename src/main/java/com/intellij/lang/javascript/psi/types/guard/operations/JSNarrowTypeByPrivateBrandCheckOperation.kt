/*
 * Narrows the type of a value after a private-brand check, an `in` test against a private class
 * member. The incoming type, already narrowed by the previous operations, is narrowed toward or
 * away from the type of the class that owns the member. Which way it goes depends on myAssumeTrue,
 * which is handed to the context. If the reference, its name, the owning class or a member with
 * that name cannot be found, the result is the any type.
 */
package com.intellij.lang.javascript.psi.types.guard.operations

import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations
import com.intellij.lang.javascript.psi.util.JSClassUtils
import com.intellij.util.containers.ContainerUtil

class JSNarrowTypeByPrivateBrandCheckOperation(
  prev: JSTypeOperation,
  private val myPrivateBrandReference: JSReferenceExpression?,
  assumeTrue: Boolean,
) : JSConditionalTypeOperationBase(prev, assumeTrue) {
  override fun applyForPrevType(context: JSApplyTypeOperationContext,
                                expandedType: JSType): JSType {
    val reference = myPrivateBrandReference
    if (reference != null) {
      val privateFieldName = reference.referenceName
      if (privateFieldName != null) {
        // The class is found from the reference's surrounding context, because a private name is
        // visible only inside its declaring class.
        val jsClass: JSClass = JSResolveUtil.getClassOfContextForPrivateMemberReference(reference) ?: return JSAnyType.get(JSTypeSource.EMPTY)

        // Only the first private member with this name is used; if there is none, the result is
        // the any type.
        val privateMember = ContainerUtil.getFirstItem(jsClass.findPrivateMembersByName(privateFieldName)) ?: return JSAnyType.get(JSTypeSource.EMPTY)

        // The narrowed value is the right-hand side of the `in` check; narrowing starts from its type
        // as already narrowed by the previous operations.
        val instanceType = expandedType

        // A static private member is present only on the class constructor, so the target is the
        // class's static type; an instance member uses the instance type.
        val declaredType = if (JSClassUtils.isStaticMethodOrField(privateMember)) jsClass.getStaticJSType() else jsClass.getJSType()
        // Each type is tested for derivation from the declared type by the TypeScript relation,
        // evaluated at the context element.
        return context.getNarrowedType(instanceType, declaredType, myAssumeTrue) { inst, decl ->
          TypeScriptTypeRelations.isTypeDerivedFrom(inst, decl, context.getContextElement())
        }
      }
    }

    return JSAnyType.get(JSTypeSource.EMPTY)
  }

  protected override fun checkOwnEquality(sameTypeOperation: JSTypeOperation): Boolean {
    val that = sameTypeOperation as JSNarrowTypeByPrivateBrandCheckOperation
    // Two operations are equal when their references are equivalent PSI elements, or when both are
    // null.
    return if (this.myPrivateBrandReference != null) this.myPrivateBrandReference.isEquivalentTo(
      that.myPrivateBrandReference) else null == that.myPrivateBrandReference
  }
}
