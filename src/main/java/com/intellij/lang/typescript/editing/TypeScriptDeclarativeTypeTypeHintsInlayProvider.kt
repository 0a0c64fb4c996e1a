/*
 * Supplies TypeScript inlay type hints on top of the JavaScript declarative provider, limiting
 * them to TypeScript dialects. A registry option decides whether hints come only from the
 * TypeScript language service, only from internal inference, or from the service first. For a
 * service hint, quick info at the element is requested with a timeout and parsed. Its trailing
 * text is rewritten into type syntax for either a variable or a function, then parsed back into a
 * JSType. That type is printed in presentable form.
 */
package com.intellij.lang.typescript.editing

import com.intellij.lang.Language
import com.intellij.lang.javascript.DialectOptionHolder
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.editing.JSDeclarativeTypeHintsInlayProvider
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSFunctionType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.types.JSTypeParser
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.service.JSLanguageServiceUtil
import com.intellij.lang.typescript.compiler.TypeScriptCompilerSettings
import com.intellij.lang.typescript.compiler.TypeScriptService
import com.intellij.lang.typescript.documentation.TypeScriptServiceQuickInfoParser
import com.intellij.openapi.util.registry.Registry

class TypeScriptDeclarativeTypeTypeHintsInlayProvider : JSDeclarativeTypeHintsInlayProvider() {
  override fun isLanguageSupported(language: Language): Boolean {
    return language is JSLanguageDialect && language.optionHolder.isTypeScript
  }

  override fun isSupportedDialect(dialectOfElement: DialectOptionHolder?): Boolean {
    if (dialectOfElement == null) return false
    return dialectOfElement.isTypeScript
  }

  override fun getLanguageServiceUsage(): LanguageServiceUsage {
    // Any selected option other than the two named ones, including an unset value, falls through
    // to SERVICE_THEN_INTERNAL.
    val registryValue = Registry.get(LANGUAGE_SERVICE_USAGE_KEY).selectedOption

    when (registryValue) {
      ONLY_SERVICE_OPTION -> return LanguageServiceUsage.ONLY_SERVICE
      ONLY_INTERNAL_OPTION -> return LanguageServiceUsage.ONLY_INTERNAL
    }

    return LanguageServiceUsage.SERVICE_THEN_INTERNAL
  }

  override fun getTypeFromService(element: JSElement, kind: HintFromServiceKind, serviceTimeoutMs: Long): String? {
    // Each early null means the service gives no hint for this element.
    val settings = TypeScriptCompilerSettings.getSettings(element.project) ?: return null
    if (!settings.useService()) return null
    val virtualFile = element.containingFile?.virtualFile ?: return null
    val service = TypeScriptService.getForFile(element.project, virtualFile) ?: return null
    // The request uses the original element and its own file, and waits at most serviceTimeoutMs.
    val response = JSLanguageServiceUtil.awaitFuture(service.getQuickInfoAt(element.originalElement, element.originalElement.containingFile.virtualFile), serviceTimeoutMs)

    val quickInfo = response?.displayString ?: return null
    val serviceInfo = TypeScriptServiceQuickInfoParser.parseServiceTextAsInfo(quickInfo) ?: return null

    // The rest part is the quick-info text after the declared name, and it drives both cases
    // below.
    val restPart = serviceInfo.myRestPart ?: return null

    val maybeSignature = when {
      // For a variable the rest part looks like ": number", so dropping the first two characters
      // leaves "number".
      kind == HintFromServiceKind.FIELD_OR_VAR_TYPE && restPart.startsWith(": ") -> restPart.substring(2)
      kind == HintFromServiceKind.FUNCTION_RETURN_TYPE -> {
        // A function or method rest part such as "(a: string): number" becomes "function (a:
        // string): number", which parses as a function type whose return type is taken below.
        if ("function" in serviceInfo.myKeywords || "function" in serviceInfo.myKindPrefix || "method" in serviceInfo.myKindPrefix) {
          "function $restPart"
        }
        else return null
      }
      else -> return null
    }

    // The rewritten text is parsed as JSDoc type syntax, and text that does not parse gives no
    // hint.
    val serviceSignature = JSTypeParser.createTypeFromJSDoc(element.project, maybeSignature, JSTypeSource.EMPTY) ?: return null

    val signature = if (kind == HintFromServiceKind.FUNCTION_RETURN_TYPE) {
      (serviceSignature as? JSFunctionType)?.returnType ?: return null
    }
    else {
      serviceSignature
    }

    // An empty string, not null, marks a type that the service produced but isSuitableType
    // rejects.
    if (!isSuitableType(signature)) {
      return ""
    }

    return signature.getTypeText(JSType.TypeTextFormat.PRESENTABLE)
  }

  companion object {
    /**
     * These strings must equal the registry key and its option values, or the usage setting always
     * falls back to the default.
     */
    const val LANGUAGE_SERVICE_USAGE_KEY = "typescript.inlayTypeHints.languageServiceUsage"
    const val ONLY_SERVICE_OPTION = "Only service"
    const val ONLY_INTERNAL_OPTION = "Only internal"
  }
}
