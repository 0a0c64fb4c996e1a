/*
 * Builds the IntelliJ pattern conditions that recognise places in OpenAPI and Swagger YAML or JSON
 * trees, such as reference targets, paths, hosts, base paths and server URLs. Each condition is a
 * lambda wrapped by createCondition, and some are joined with a file-type check into
 * PsiElementPattern captures. The JSON checks written here first require the literal to be a
 * property value, then ask SwElementProvider for its model element and accept only when that
 * model's source PSI is this same literal.
 */
package com.intellij.swagger.core.reference

import com.intellij.json.JsonLanguage
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.openapi.util.text.StringUtil
import com.intellij.patterns.PatternCondition
import com.intellij.patterns.PlatformPatterns
import com.intellij.patterns.PsiElementPattern
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.detectSpecificationType
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwAuthority
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Server
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.YAMLLanguage
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

// Wraps a lambda into a PatternCondition carrying the given debug name.
fun <T> createCondition(debugName: String, condition: (T, ProcessingContext?) -> Boolean): PatternCondition<T> {
  // The anonymous subclass passes accepts straight to the lambda, so the lambda also receives a
  // null ProcessingContext unchanged.
  return object : PatternCondition<T>(debugName) {
    override fun accepts(t: T, context: ProcessingContext?): Boolean = condition(t, context)
  }
}

val isOpenapiFile = createCondition<PsiElement>("isOpenapiFile", SwaggerElementPatternsIsOpenapiFileClosure)

/**
 * originalFile maps a copy of the file made for completion back to its real file; for a normal
 * file it is the same file. Any detected type except NONE passes.
 */
val isAnySpecificationFile = createCondition<PsiElement>("isAnySpecificationFile", { psiElement: PsiElement, _: ProcessingContext? ->
  val originalFile = psiElement.containingFile.originalFile
  originalFile.detectSpecificationType() !is SwSpecificationType.NONE
})

val isPathInYaml = createCondition<YAMLKeyValue>("isPathInYaml", SwaggerElementPatternsIsPathInYamlClosure)

val isPathInJson = createCondition<JsonStringLiteral>("isPathInJson", SwaggerElementPatternsIsPathInJsonClosure)

val isYamlBasePath = createCondition<YAMLScalar>("isYamlBasePath", SwaggerElementPatternsIsYamlBasePathClosure)

/**
 * Being inside a URL model is not enough: the literal must be that model's own urlValue source, so
 * another value in the same object fails.
 */
val isJsonBasePath = createCondition<JsonStringLiteral>("isJsonBasePath", { jsonStringLiteral, _ ->
  if (!isPropertyValue(jsonStringLiteral)) return@createCondition false
  val modelElement = SwElementProvider.getModelElement(jsonStringLiteral)
  modelElement is SwUrl && modelElement.urlValue.sourcePsi == jsonStringLiteral
})

val isYamlHost = createCondition<YAMLScalar>("isYamlHost", SwaggerElementPatternsIsYamlHostClosure)

/**
 * Works like isJsonBasePath, but requires an SwAuthority whose authorityValue comes from this
 * literal.
 */
val isJsonHost = createCondition<JsonStringLiteral>("isJsonHost", { jsonStringLiteral, _ ->
  if (!isPropertyValue(jsonStringLiteral)) return@createCondition false
  val modelElement = SwElementProvider.getModelElement(jsonStringLiteral)
  modelElement is SwAuthority && modelElement.authorityValue.sourcePsi == jsonStringLiteral
})

val isQueryParameter = createCondition<PsiElement>("isQueryParameter", SwaggerElementPatternsIsQueryParameterClosure)

private val isYamlKeyWithReferenceMarker = createCondition<YAMLScalar>("isYamlKeyWithReferenceMarker", SwaggerElementPatternsIsYamlKeyWithReferenceMarkerClosure)

/**
 * Matches the value of a property named $ref, not its key: in "$ref": "#/x" only "#/x" passes, and
 * the key literal fails the value check below.
 */
private val isJsonKeyWithReferenceMarker = createCondition<JsonStringLiteral>("isJsonKeyWithReferenceMarker", { jsonStringLiteral, _ ->
  val parentProperty = jsonStringLiteral.parent as? JsonProperty ?: return@createCondition false
  if (parentProperty.value != jsonStringLiteral) return@createCondition false
  // The backslash stops Kotlin from reading $ref as a string template, so the comparison is
  // against the literal text $ref.
  StringUtil.unquoteString(parentProperty.name) == "\$ref"
})

/**
 * Adds the specification-file check, so a $ref value in an unrelated YAML file does not match.
 */
val yamlReferenceValue = PlatformPatterns.psiElement(YAMLScalar::class.java)
    .with(isAnySpecificationFile)
    .with(isYamlKeyWithReferenceMarker)

val jsonReferenceValue = PlatformPatterns.psiElement(JsonStringLiteral::class.java)
    .with(isAnySpecificationFile)
    .with(isJsonKeyWithReferenceMarker)

/**
 * Unlike the two patterns above, this one does not check the file type. andOr accepts an element
 * that matches either the YAML branch or the JSON branch.
 */
val referenceValue: PsiElementPattern.Capture<PsiElement> = PlatformPatterns.psiElement().andOr(
    PlatformPatterns.psiElement(YAMLScalar::class.java).with(isYamlKeyWithReferenceMarker),
    PlatformPatterns.psiElement(JsonStringLiteral::class.java).with(isJsonKeyWithReferenceMarker)
)

val isYamlOpenapi3ServerUrl = createCondition<YAMLScalar>("isOpenapi3ServerUrl", SwaggerElementPatternsIsYamlOpenapi3ServerUrlClosure)

val isYamlServerVariable = createCondition<YAMLKeyValue>("isYaml3ServerVariable", SwaggerElementPatternsIsYamlServerVariableClosure)

val isJsonServerVariable = createCondition<JsonStringLiteral>("isJsonServerVariable", SwaggerElementPatternsIsJsonServerVariableClosure)

/**
 * Looks up the model of the enclosing object instead of the literal. The strict getParentOfType
 * skips the literal itself, and the object must be an Openapi3Server whose urlValue came from this
 * literal.
 */
val isJsonOpenapi3ServerUrl = createCondition<JsonStringLiteral>("isJsonOpenapi3ServerUrl", { jsonStringLiteral, _ ->
  if (!isPropertyValue(jsonStringLiteral)) return@createCondition false
  val parentJsonObject = PsiTreeUtil.getParentOfType(jsonStringLiteral, JsonObject::class.java, true)
  val modelElement = SwElementProvider.getModelElement(parentJsonObject)
  modelElement is Openapi3Server && modelElement.urlValue.sourcePsi == jsonStringLiteral
})

val isLicenseUrl = createCondition<PsiElement>("isLicenseUrl", SwaggerElementPatternsIsLicenseUrlClosure)

val isPathParameter = createCondition<PsiElement>("isPathParameter", SwaggerElementPatternsIsPathParameterClosure)

val isMimeTypeInKey = createCondition<PsiElement>("isMimeTypeInKey", SwaggerElementPatternsIsMimeTypeInKeyClosure)

val isMimeTypeInValue = createCondition<PsiElement>("isMimeTypeInValue", SwaggerElementPatternsIsMimeTypeInValueClosure)

val isRequiredPropertyItem = createCondition<PsiElement>("isRequiredPropertyItem", SwaggerElementPatternsIsRequiredPropertyItemClosure)

/**
 * For JSON, the climb includes the element itself (strict = false), so a leaf token inside a key
 * literal also counts as the key. YAML needs the element to be the direct key, and any other
 * language gives false.
 */
fun isPropertyKey(psiElement: PsiElement): Boolean {
  return when (psiElement.language) {
    is YAMLLanguage -> (psiElement.parent as? YAMLKeyValue)?.key == psiElement
    is JsonLanguage -> {
      val parentJsonStringLiteral = PsiTreeUtil.getParentOfType(psiElement, JsonStringLiteral::class.java, false) ?: return false
      (parentJsonStringLiteral.parent as? JsonProperty)?.nameElement == parentJsonStringLiteral
    }
    else -> false
  }
}

/**
 * Only the direct parent is checked in both languages, so a leaf token inside a JSON value literal
 * gives false here, unlike isPropertyKey.
 */
fun isPropertyValue(psiElement: PsiElement): Boolean {
  return when (psiElement.language) {
    is YAMLLanguage -> (psiElement.parent as? YAMLKeyValue)?.value == psiElement
    is JsonLanguage -> (psiElement.parent as? JsonProperty)?.value == psiElement
    else -> false
  }
}

/**
 * The reified safe cast returns null when the model element is missing or is of another type.
 */
private inline fun <reified ExpectedType : SwModelElement> nearestModelElementAs(psiElement: PsiElement): ExpectedType? {
  return SwElementProvider.getModelElement(psiElement) as? ExpectedType
}
