/*
 * An implicit function element whose function type is substituted on demand rather than when the
 * element is made. It is created either from a function expression whose type can be evaluated
 * locally, or from a stored structure through toImplicitElement, which needs a provider to recover
 * the type. The structure class adds the lazy-type flag to the builder's flags and answers getter
 * and setter questions from the stored property flags. The return type, parameters and parameter
 * variables all come from the substituted type, so the first of these queries runs substitution.
 */
package com.intellij.lang.javascript.psi.stubs.impl

import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.index.JSLocalTypeEvaluator
import com.intellij.lang.javascript.psi.JSFunctionExpression
import com.intellij.lang.javascript.psi.JSFunctionItem
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSParameterItem
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement
import com.intellij.lang.javascript.psi.stubs.JSIndexableImplicitElement
import com.intellij.psi.PsiElement
import javax.swing.Icon

class JSImplicitFunctionWithLazyType private constructor(builder: Builder,
                                                         private val preSubstituteType: JSType) : JSImplicitElementImpl(builder), JSFunctionItem {

  /**
   * Substitution runs once, on first access. If the substituted type is not a JSFunctionType, the
   * cast throws at that point.
   */
  private val type: JSFunctionType by lazy { preSubstituteType.substitute() as JSFunctionType }

  override fun createStructure(builder: Builder): JSImplicitElementStructureImpl = JSImplicitFunctionWithLazyTypeStructure(builder)

  override fun getJSType(): JSType = type

  override fun getReturnType(): JSType? = type.returnType

  override fun getParameters(): Array<JSParameterItem> = type.parameters.toTypedArray()

  /**
   * Parameter variables are the same items as the parameters taken from the type.
   */
  override fun getParameterVariables(): Array<JSParameterItem> = parameters

  override fun isGetProperty(): Boolean = (myStructure as JSImplicitFunctionWithLazyTypeStructure).isGetProperty

  override fun isSetProperty(): Boolean = (myStructure as JSImplicitFunctionWithLazyTypeStructure).isSetProperty

  override fun isReferencesArguments(): Boolean = false

  override fun isOverride(): Boolean = false

  override fun getIcon(open: Boolean): Icon? = JSFunctionImpl.getFunctionIcon(this, 0)

  class JSImplicitFunctionWithLazyTypeStructure : JSImplicitElementStructureImpl {

    // Writes the lazy-type flag into the builder before passing it up, so that flag is part of the
    // structure's stored flags.
    constructor(builder: Builder) : super(builder.setFlags(
      writeFlag(builder.myFlags, IS_IMPLICIT_FUNCTION_WITH_LAZY_TYPE, true)))

    internal constructor(flags: Int,
                         name: String,
                         namespace: JSStubElementTypeHolder,
                         jsType: JSStubElementTypeHolder?,
                         userString: String?,
                         userStringData: String?) : super(flags, name, namespace, jsType, userString, userStringData)

    val isGetProperty: Boolean
      get() = readFlag(PROPERTIES_FLAG).contains(JSImplicitElement.Property.GetFunction)

    val isSetProperty: Boolean
      get() = readFlag(PROPERTIES_FLAG).contains(JSImplicitElement.Property.SetFunction)

    override fun toImplicitElement(provider: PsiElement?): JSIndexableImplicitElement {
      checkNotNull(provider) { "Expected provider to be not null" }
      val dialect = DialectDetector.dialectOfElement(provider)
      // A null dialect is treated as not TypeScript.
      val isTypeScript = dialect != null && dialect.isTypeScript
      // A missing type holder or an unresolved type throws here, so this path never builds an
      // element without a type.
      val deserializedType = myTypeHolder?.getTypeOrFromSerialized(provider, false, isTypeScript)
                             ?: throw IllegalStateException("Couldn't get type for creation of an implicit element")

      return JSImplicitFunctionWithLazyType(toBuilder().setProvider(provider), deserializedType)
    }
  }

  companion object {

    fun createWithLazyTypeFromExpression(builder: Builder, functionExpression: JSFunctionExpression): JSImplicitFunctionWithLazyType? {
      // Returns null when the expression's type can't be evaluated locally. Otherwise the same
      // type is both set on the builder and kept for lazy substitution.
      return JSLocalTypeEvaluator.evaluateTypeLocally(functionExpression)?.let {
        JSImplicitFunctionWithLazyType(builder.setJSType(it), it)
      }
    }
  }
}
