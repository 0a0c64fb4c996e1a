/*
 * Applies explicit type arguments to the type of an expression, such as a generic function or
 * class reference followed by type arguments. The expression's type is walked by
 * transformTypeHierarchySafe, and transform rewrites each node it visits. Function types get their
 * type parameters substituted and then removed. Records, intersections and unions are rebuilt
 * member by member, and a class type becomes a record of its constructor and static signatures. A
 * function whose arity or constraints don't match becomes never, and evaluate and hasError read
 * that as a failure by comparing the result with the input type.
 */
package com.intellij.lang.javascript.ecmascript6

import com.intellij.lang.javascript.ecmascript6.types.JSTypeSignatureChooser
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSRecordType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExpressionWithTypeArguments
import com.intellij.lang.javascript.psi.ecma6.JSTypeDeclaration
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameterListOwner
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassImpl
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.types.JSCompositeTypeFactory
import com.intellij.lang.javascript.psi.types.JSContext
import com.intellij.lang.javascript.psi.types.JSGenericParameterType
import com.intellij.lang.javascript.psi.types.JSIntersectionType
import com.intellij.lang.javascript.psi.types.JSIntersectionTypeImpl
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSRecordTypeImpl
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor
import com.intellij.lang.javascript.psi.types.JSUnionType
import com.intellij.lang.javascript.psi.types.JSUnknownType
import com.intellij.lang.javascript.psi.types.TypeScriptJSFunctionTypeImpl
import com.intellij.lang.javascript.psi.types.primitives.TypeScriptNeverType
import com.intellij.lang.javascript.psi.types.recordImpl.CallSignatureImpl
import com.intellij.lang.javascript.psi.types.recordImpl.FunctionSignatureImpl
import com.intellij.lang.javascript.psi.types.typescript.TypeScriptGenericParameterImpl
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator

object TypeScriptExpressionWithTypeArgumentsTypeEvaluator {

  /**
   * When a non-never input turns into never, the untransformed expression type is returned, so
   * callers still get a type instead of never.
   */
  fun evaluate(expressionWithTypeArguments: TypeScriptExpressionWithTypeArguments): JSType? {
    val exprType = getExprType(expressionWithTypeArguments)
    val resultType = doEvaluate(exprType, getTypeArgs(expressionWithTypeArguments))

    return when {
      resultType != null && foundErrorDuringTransformation(exprType, resultType) ->
        // keep the original type when the type arguments could not be applied
        exprType
      else -> resultType
    }
  }

  /**
   * Runs the same evaluation as evaluate but only reports whether the never-based failure was
   * detected; nothing is cached, so calling both repeats the resolution.
   */
  fun hasError(expressionWithTypeArguments: TypeScriptExpressionWithTypeArguments): Boolean {
    val exprType = getExprType(expressionWithTypeArguments)
    val resultType = doEvaluate(exprType, getTypeArgs(expressionWithTypeArguments))
    return resultType != null && foundErrorDuringTransformation(exprType, resultType)
  }

  private fun getExprType(expressionWithTypeArguments: TypeScriptExpressionWithTypeArguments) : JSType? {
    return JSResolveUtil.getElementJSType(expressionWithTypeArguments.expression)
  }

  private fun getTypeArgs(expressionWithTypeArguments: TypeScriptExpressionWithTypeArguments) : List<JSType> {
    // An argument with no resolvable type becomes the TypeScript unknown type, so the list keeps
    // the written count and order that the arity and constraint checks depend on.
    return expressionWithTypeArguments.typeArguments.map { t: JSTypeDeclaration -> t.getJSType() ?: JSUnknownType.TS_INSTANCE }
  }

  /**
   * A never result counts as an error only if the input was not already never, so an expression
   * typed never that stays never is not flagged.
   */
  private fun foundErrorDuringTransformation(exprType: JSType?, resultType: JSType) =
    exprType !is TypeScriptNeverType && resultType is TypeScriptNeverType

  private fun doEvaluate(exprType: JSType?, typeArgs: List<JSType>) =
    JSTypeUtils.transformTypeHierarchySafe(exprType) { jsType -> transform(jsType, typeArgs) }

  /**
   * typeParamsListOwner overrides where type parameters are read from; constructors pass their
   * class, because their type parameters are declared on the class.
   */
  internal fun transform(jsType: JSType, typeArgs: List<JSType>, typeParamsListOwner: TypeScriptTypeParameterListOwner? = null): JSType {
    if (jsType is TypeScriptJSFunctionTypeImpl) {
      // An inapplicable function becomes never rather than staying generic, and evaluate detects
      // exactly that.
      return (applyGenericArgsToFunction(jsType, typeArgs,
                                         typeParamsListOwner ?: jsType.sourceElement as? TypeScriptTypeParameterListOwner)
              ?: JSNamedTypeFactory.createNeverType(jsType.source))
    }
    else if (jsType is JSRecordType) {
      // Only call and construct signatures are transformed; other members are kept as they are,
      // and a signature whose result is no longer a function type is dropped.
      val newMembers = jsType.getTypeMembers().mapNotNull { member ->
        when (member) {
          is JSRecordType.CallSignature -> {
            (JSTypeUtils.transformTypeHierarchySafe(member.getFunctionType(),
                                                    TypeScriptExpressionWithTypeArgumentsTypeEvaluatorTransformNewMembersNewFnTypeClosure1x1(typeArgs)) as? JSFunctionType)
              ?.let { CallSignatureImpl(member.hasNew(), it) }
          }
          else -> member
        }
      }.toList()
      return JSRecordTypeImpl(jsType.source, newMembers)
    }
    else if (jsType is JSIntersectionType) {
      // A part that becomes never is dropped unless it was already never, so the intersection
      // keeps only the parts that accept the arguments; with parts A and B where only B fits, the
      // result holds B alone.
      val newTypes = jsType.types.mapNotNull { type ->
        JSTypeUtils.transformTypeHierarchySafe(type, TypeScriptExpressionWithTypeArgumentsTypeEvaluatorTransformNewTypesNewTypeClosure1x1(
          typeArgs))?.takeIf { type is TypeScriptNeverType || it !is TypeScriptNeverType }
      }.toList()
      return JSIntersectionTypeImpl(jsType.source, newTypes)
    }
    else if (jsType is JSUnionType) {
      // Union members are kept even when they become never; only null results are removed.
      val newTypes = jsType.getTypes().mapNotNull { type -> JSTypeUtils.transformTypeHierarchySafe(type, TypeScriptExpressionWithTypeArgumentsTypeEvaluatorTransformNewTypesClosure2x1(typeArgs)) }.toList()
      return JSCompositeTypeFactory.createUnionType(jsType.source, newTypes)
    }
    else if (jsType.sourceElement is TypeScriptClassImpl) {
      // A class reference is treated as its constructor side, so instance members do not appear in
      // the result.
      return extractConstructorsAndStaticsAsRecord(jsType, jsType.sourceElement as TypeScriptClassImpl, typeArgs)
    }
    else if (jsType is TypeScriptGenericParameterImpl && jsType.constraintType != null) {
      // A constrained generic parameter is replaced by its transformed constraint, so a value
      // typed by a parameter constrained to a function type takes the type arguments through that
      // function.
      return JSTypeUtils.transformTypeHierarchySafe(jsType.constraintType, TypeScriptExpressionWithTypeArgumentsTypeEvaluatorTransformClosure(typeArgs))!!
    }
    return jsType
  }

  private fun applyGenericArgsToFunction(fnType: TypeScriptJSFunctionTypeImpl, typeArgs: List<JSType>,
                                         typeParamsListOwner: TypeScriptTypeParameterListOwner? = null) : JSType? {
    // Without a type parameter list there is nothing to substitute, and the function is reported
    // as inapplicable by returning null.
    val typeParams = typeParamsListOwner?.typeParameterList?.typeParameters
    // The argument count must lie between the minimum and maximum type parameter counts that
    // JSTypeSignatureChooser derives from the function type.
    if (typeParams != null && hasCorrectTypeArgumentArity(fnType, typeArgs)) {
      if (areIncompatible(typeParams, typeArgs)) return null
      val substitutor: JSTypeSubstitutor = TypeScriptGenericTypesEvaluator.getSubstitutorForTypeArguments(typeParams, typeArgs)
      val withAppliedGenerics = JSTypeUtils.applyGenericArguments(fnType, substitutor)
      // If substitution produces anything other than a TypeScript function type, it falls through
      // to null.
      if (withAppliedGenerics is TypeScriptJSFunctionTypeImpl)
        return (removeGenericParamDeclarations(withAppliedGenerics))
    }
    return null
  }

  private fun hasCorrectTypeArgumentArity(fnType: JSFunctionType, typeArgs: List<JSType>) =
    JSTypeSignatureChooser.minTypeParametersLength(fnType) <= typeArgs.size &&
    typeArgs.size <= JSTypeSignatureChooser.maxTypeParametersLength(fnType)

  private fun areIncompatible(typeParams: Array<TypeScriptTypeParameter>, typeArgs: List<JSType>): Boolean {
    // zip pairs arguments with parameters by position and stops at the shorter list. A generic
    // argument is checked through its constraint, and a parameter without a constraint accepts any
    // argument.
    return typeArgs.zip(typeParams).any { (arg, param) ->
      val paramTypeConstraint = param.getTypeConstraint()?.jsType
      val argType = (arg as? JSGenericParameterType)?.constraintType ?: arg
      paramTypeConstraint != null &&
      !paramTypeConstraint.isDirectlyAssignableType(argType, null)
    }
  }

  /**
   * Builds a copy with an empty type parameter list, so the result is no longer generic.
   */
  private fun removeGenericParamDeclarations(fnType: TypeScriptJSFunctionTypeImpl) =
    TypeScriptJSFunctionTypeImpl(fnType.source, emptyList(), fnType.getParameters(), fnType.thisType, fnType.returnType)

  private fun extractConstructorsAndStaticsAsRecord(jsType: JSType, tsClass: TypeScriptClassImpl, typeArgs : List<JSType>): JSType {
    // Constructors become construct signatures, transformed with the class as the type parameter
    // owner. Named static functions are copied unchanged. Every other member, including instance
    // methods and non-function members, is dropped.
    val recordMembers = tsClass.getMembers().mapNotNull { member ->
      if (member is TypeScriptFunction) {
        if (member.isConstructor) {
          val typeOfElement = JSTypeUtils.getTypeOfElement(member)
          val newCtorType = JSTypeUtils.transformTypeHierarchySafe(typeOfElement) {
            transform(it, typeArgs, tsClass)
          }
          if (newCtorType is JSFunctionType) CallSignatureImpl(true, newCtorType)
          else null
        }
        else if (member.jsContext == JSContext.STATIC && member.name != null) {
          FunctionSignatureImpl(member.name!!, JSTypeUtils.getTypeOfElement(member), false, false)
        }
        else null
      }
      else null
    }
    return JSRecordTypeImpl(jsType.source, recordMembers)
  }


}
