/*
 * Shows inline ": type" hints after JavaScript declarations that have no written type: variables,
 * fields, parameters and function return types. createCollector rejects files whose language,
 * dialect or content does not qualify and otherwise hands out a Collector. The Collector looks at
 * each PSI element, picks the option key that matches the kind of declaration, and places the hint
 * after the name or after the parameter list. Depending on getLanguageServiceUsage, each hint
 * first asks getTypeFromService and may fall back to the internally resolved type. That type is
 * filtered by isSuitableType and rendered by JSDeclarativeTypeHintsFactory.
 */
package com.intellij.lang.javascript.editing

import com.intellij.codeInsight.hints.declarative.InlayHintsCollector
import com.intellij.codeInsight.hints.declarative.InlayHintsProvider
import com.intellij.codeInsight.hints.declarative.InlayTreeSink
import com.intellij.codeInsight.hints.declarative.InlineInlayPosition
import com.intellij.codeInsight.hints.declarative.SharedBypassCollector
import com.intellij.lang.Language
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSTokenTypes
import com.intellij.lang.javascript.hints.JSCodeVisionLocations
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSNamedElement
import com.intellij.lang.javascript.psi.JSParameter
import com.intellij.lang.javascript.psi.JSParameterList
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.types.JSAnyType
import com.intellij.lang.javascript.psi.types.JSFunctionReturnWrapperType
import com.intellij.lang.javascript.psi.types.JSIntersectionType
import com.intellij.lang.javascript.psi.types.JSNamedType
import com.intellij.lang.javascript.psi.types.JSTypeContext
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType
import com.intellij.lang.javascript.psi.util.JSDestructuringUtil
import com.intellij.lang.javascript.refactoring.util.JSFunctionsRefactoringUtil
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNameIdentifierOwner
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.PsiUtilCore

open class JSDeclarativeTypeHintsInlayProvider : InlayHintsProvider {
  companion object {
    /**
     * Option keys passed to sink.whenOptionEnabled; each key switches on hints for one kind of
     * declaration, so the user can toggle the kinds separately.
     */
    const val SHOW_FOR_SHORTHAND_FUNCTIONS = "non.paren.single.param"
    const val SHOW_FOR_INFERRED_PARAMETERS = "parameters.in.parens"
    const val SHOW_FOR_VARIABLES_AND_FIELDS = "variables.and.fields"
    const val SHOW_FOR_FUNCTIONS = "function.returns"
  }

  /**
   * Tells getTypeFromService whether it is asked for a declared element's type or for a function's
   * return type.
   */
  enum class HintFromServiceKind {
    FIELD_OR_VAR_TYPE,
    FUNCTION_RETURN_TYPE,
  }

  /**
   * A null result means no hints at all for this file; only when all three checks pass is a fresh
   * Collector returned.
   */
  override fun createCollector(file: PsiFile, editor: Editor): InlayHintsCollector? {
    val language = file.language
    if (!isLanguageSupported(language)) {
      return null
    }
    if (!isSupportedDialect(DialectDetector.dialectOfElement(file))) {
      return null
    }
    if (!JSCodeVisionLocations.acceptsFileContent(file)) {
      return null
    }
    return Collector()
  }

  open fun isLanguageSupported(language: Language) = true

  /**
   * A null dialect is rejected, and QML is excluded even when it reports itself as JavaScript.
   */
  protected open fun isSupportedDialect(dialectOfElement: DialectOptionHolder?) =
    dialectOfElement != null && dialectOfElement.isJavaScript && !dialectOfElement.isQML

  /**
   * With the default ONLY_INTERNAL, addHintFromLanguageService returns false at once, so hints
   * come only from internally resolved types.
   */
  open fun getLanguageServiceUsage() = LanguageServiceUsage.ONLY_INTERNAL

  /**
   * SERVICE_THEN_INTERNAL falls back to the internal type when the service returns null;
   * ONLY_SERVICE shows nothing in that case.
   */
  enum class LanguageServiceUsage {
    SERVICE_THEN_INTERNAL,
    ONLY_SERVICE,
    ONLY_INTERNAL,
  }

  /**
   * The result is the type text to display: null means no answer, and a blank string means the
   * service answered but nothing should be shown. The default here always returns null.
   */
  open fun getTypeFromService(element: JSElement,
                              kind: HintFromServiceKind,
                              serviceTimeoutMs: Long): String? {
    return null
  }

  /**
   * Rejects null, any, static named types and function types. An intersection of exactly two types
   * where one side is any is judged by its other side, so "any & string" recurses on string and is
   * accepted.
   */
  fun isSuitableType(jsType: JSType?): Boolean {
    return when {
      jsType == null -> false
      JSTypeUtils.isAnyType(jsType) -> false
      jsType is JSNamedType && jsType.typeContext == JSTypeContext.STATIC -> false
      jsType is JSIntersectionType && jsType.types.size == 2 && jsType.types[0] is JSAnyType -> isSuitableType(jsType.types[1])
      jsType is JSIntersectionType && jsType.types.size == 2 && jsType.types[1] is JSAnyType -> isSuitableType(jsType.types[0])
      else -> jsType !is JSFunctionType
    }
  }

  private inner class Collector : SharedBypassCollector {
    override fun collectFromElement(element: PsiElement, sink: InlayTreeSink) {
      // Ordinary collection gives the service the full timeout; collection for actions uses the
      // short one.
      doCollectFromElement(element, sink, JSLanguageServiceUtil.getTimeout())
    }

    override fun collectFromElementForActions(element: PsiElement, sink: InlayTreeSink) {
      doCollectFromElement(element, sink, JSLanguageServiceUtil.getShortTimeout())
    }

    private fun doCollectFromElement(element: PsiElement, sink: InlayTreeSink, serviceTimeoutMs: Long) {
      // Only named declarations without a type annotation qualify here, and enum fields never get
      // a hint.
      if (element is JSTypeDeclarationOwner && element.typeElement == null && element is JSNamedElement && element !is TypeScriptEnumField) {
        if (element is JSParameter) {
          val parent = element.parent
          // A lone parameter written without parentheses, as in x => x, falls under the shorthand
          // option rather than the parameters option.
          val isShorthand = parent is JSParameterList && JSFunctionsRefactoringUtil.noBracesAroundSingleParameter(parent)
          if (isShorthand) {
            sink.whenOptionEnabled(SHOW_FOR_SHORTHAND_FUNCTIONS) {
              addFieldOrVariableHint(element, sink, serviceTimeoutMs)
            }
          }
          else {
            sink.whenOptionEnabled(SHOW_FOR_INFERRED_PARAMETERS) {
              addFieldOrVariableHint(element, sink, serviceTimeoutMs)
            }
          }
        }
        else {
          sink.whenOptionEnabled(JSDeclarativeTypeHintsInlayProvider.SHOW_FOR_VARIABLES_AND_FIELDS) {
            addFieldOrVariableHint(element, sink, serviceTimeoutMs)
          }
        }
      }
      else if (element is JSFunction) {
        // A function that already declares its return type gets no hint.
        if (element.returnTypeElement == null) {
          sink.whenOptionEnabled(JSDeclarativeTypeHintsInlayProvider.SHOW_FOR_FUNCTIONS) {
            addFunctionReturnTypeHint(element, sink, serviceTimeoutMs)
          }
        }
      }
    }

    fun addFieldOrVariableHint(element: JSNamedElement, sink: InlayTreeSink, serviceTimeoutMs: Long) {
      var elementParent = element.parent
      // Walks up through enclosing destructuring patterns; if any of them carries a type
      // annotation, the element already has a written type, so no hint is added.
      while (JSDestructuringUtil.isDestructuring(elementParent)) {
        if (elementParent is JSTypeDeclarationOwner && (elementParent as JSTypeDeclarationOwner).typeElement != null) {
          return
        }
        elementParent = elementParent.parent
      }
      // JSNamedElement names no identifier of its own here: each kind of declaration gives it
      val nameIdentifier = when (element) {
        is JSVariable -> element.nameIdentifier
        is JSProperty -> element.nameIdentifier
        else -> (element as? PsiNameIdentifierOwner)?.nameIdentifier
      } ?: return

      var anchor: PsiElement = nameIdentifier
      val nextElement = PsiTreeUtil.skipWhitespacesAndCommentsForward(anchor)
      val elementType = PsiUtilCore.getElementType(nextElement)
      // For "name?" or "name!" the hint goes after the marker, so the result reads "name?: T"
      // rather than splitting the marker from the name.
      if (nextElement != null && (elementType == JSTokenTypes.QUEST || elementType == JSTokenTypes.EXCL)) {
        anchor = nextElement
      }

      // A true result means the service decided this hint (shown or deliberately suppressed), so
      // the internal type is not consulted.
      if (addHintFromLanguageService(element, anchor, HintFromServiceKind.FIELD_OR_VAR_TYPE, sink, serviceTimeoutMs)) {
        return
      }

      val jsType = JSResolveUtil.getElementJSType(element)
      // A type whose source element is this very declaration is not shown.
      if (isFrameworkDefinedType(jsType, element)) {
        return
      }
      addJsTypeHint(jsType, anchor, sink)
    }

    fun addFunctionReturnTypeHint(func: JSFunction, sink: InlayTreeSink, serviceTimeoutMs: Long) {
      // Setters and constructors never get a return type hint.
      if (func.isSetProperty || func.isConstructor) {
        return
      }

      val parameterList = func.parameterList ?: return

      // Only parameter lists enclosed in parentheses get a return type hint
      val lpar = parameterList.firstChild
      if (PsiUtilCore.getElementType(lpar) != JSTokenTypes.LPAR) {
        return
      }

      // Anchoring on the parameter list puts the hint right after its closing parenthesis.
      if (addHintFromLanguageService(func, parameterList, HintFromServiceKind.FUNCTION_RETURN_TYPE, sink, serviceTimeoutMs)) {
        return
      }

      val jsType = func.returnType
      addJsTypeHint(jsType, parameterList, sink)
    }

    private fun addHintFromLanguageService(element: JSElement,
                                           anchor: PsiElement,
                                           hintKind: HintFromServiceKind,
                                           sink: InlayTreeSink,
                                           serviceTimeoutMs: Long): Boolean {
      // Returns true when the hint has been handled and the caller must stop, and false when the
      // caller should fall back to the internal type.
      if (getLanguageServiceUsage() == LanguageServiceUsage.ONLY_INTERNAL) return false

      val typeStr = getTypeFromService(element, hintKind, serviceTimeoutMs)
      // The service call can take up to serviceTimeoutMs, and the element may become invalid
      // meanwhile; returning true stops any further work on it.
      if (!element.isValid) {
        return true
      }
      if (typeStr != null) {
        // A blank answer still counts as handled, so no internal hint is added for it.
        if (!typeStr.isBlank()) {
          sink.addPresentation(InlineInlayPosition(anchor.textRange.endOffset, true), hasBackground = false) {
            text(": ")
            text(typeStr)
          }
        }
        return true
      }
      // The service gave no answer: ONLY_SERVICE returns true and shows nothing, while
      // SERVICE_THEN_INTERNAL returns false so the internal type is tried.
      return getLanguageServiceUsage() == LanguageServiceUsage.ONLY_SERVICE
    }

    private fun addJsTypeHint(jsType: JSType?, anchor: PsiElement, sink: InlayTreeSink) {
      var type = jsType
      // Wrapper and evaluable-only types are substituted first, so the checks below and the
      // rendering see the resulting type.
      if (type is JSFunctionReturnWrapperType || type is JSEvaluableOnlyType) {
        type = type.substitute()
      }
      if (type != null && !JSTypeUtils.isAnyType(type) && isSuitableType(type)) {
        // The hint is placed at the anchor's end offset, bound to the text before it, and drawn
        // without a background.
        sink.addPresentation(InlineInlayPosition(anchor.textRange.endOffset, true), hasBackground = false) {
          text(": ")
          JSDeclarativeTypeHintsFactory.typeHint(type, this)
        }
      }
    }

    private fun isFrameworkDefinedType(jsType: JSType?, element: PsiElement): Boolean {
      // True only when the type's source element is exactly the element being hinted.
      return jsType != null && jsType.sourceElement == element
    }
  }
}
