package com.intellij.swagger.core.reference

import com.intellij.microservices.url.UrlPath
import com.intellij.microservices.url.parameters.PathVariableDeclaringReference
import com.intellij.microservices.url.references.UrlPathContext
import com.intellij.microservices.url.references.UrlPathReference
import com.intellij.microservices.url.references.UrlPathReferenceUnifiedPomTarget
import com.intellij.openapi.util.TextRange
import com.intellij.patterns.PlatformPatterns
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiReference
import com.intellij.psi.PsiReferenceContributor
import com.intellij.psi.PsiReferenceProvider
import com.intellij.psi.PsiReferenceRegistrar
import com.intellij.swagger.core.meta.SwElementProvider
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.providers.resolve.SwUrlPathSpecification
import com.intellij.util.ProcessingContext
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLScalar

/**
 * Gives each path of a YAML specification (a key under "paths") one reference per URL segment, leading to the segment's place in
 * URL space: the specification's schemes, hosts and base paths followed by the path up to that segment; a `{name}` segment also
 * gets the reference declaring its path variable, as does each `{name}` of an OpenAPI 3 server URL.
 */
class SwUrlPathReferenceContributor : PsiReferenceContributor() {
  override fun registerReferenceProviders(registrar: PsiReferenceRegistrar) {
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(YAMLKeyValue::class.java).with(isPathInYaml), SwYamlUrlPathReferenceProvider)
    registrar.registerReferenceProvider(PlatformPatterns.psiElement(YAMLScalar::class.java).with(isYamlOpenapi3ServerUrl), SwYamlServerUrlVariableReferenceProvider)
  }
}

private object SwYamlUrlPathReferenceProvider : PsiReferenceProvider() {
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> {
    val keyValue = element as? YAMLKeyValue ?: return PsiReference.EMPTY_ARRAY
    val swUrl = SwElementProvider.getModelElement(keyValue) as? SwUrl ?: return PsiReference.EMPTY_ARRAY
    val keyOffset = keyValue.key?.startOffsetInParent ?: return PsiReference.EMPTY_ARRAY
    // a specification with no servers gives no requests: its paths are placed at the root of URL space
    val urlContext = SwUrlPathSpecification.getUrlPathContext(swUrl, swUrl.supportedOperations.map { it.httpMethod.value.uppercase() })
                       .takeUnless { it.isEmpty } ?: UrlPathContext.emptyRoot().subContext(SwUrlPathSpecification.parsePath(swUrl.urlString))

    // the segments as the key writes them, each with its range in the key
    val segmentRanges = Regex("[^/]+").findAll(keyValue.keyText).map { TextRange(it.range.first, it.range.last + 1) }.toList()
    return segmentRanges.flatMapIndexed { index, range ->
      val segmentsAfter = segmentRanges.size - 1 - index
      val segmentContext = UrlPathContext(urlContext.resolveRequests.map { it.copy(path = UrlPath(it.path.segments.dropLast(segmentsAfter)), method = null) }.distinct(),
                                          urlContext.isDeclaration, urlContext.methods, urlContext.contentTypes)
      // a `{name}` segment also declares the path variable name, which is found first under the caret on the name
      val variable = Regex("^\\{([^{}]+)}$").find(range.substring(keyValue.keyText))?.groups?.get(1)?.range
        ?.let { PathVariableDeclaringReference(keyValue, TextRange(it.first, it.last + 1).shiftRight(range.startOffset + keyOffset)) }
      listOfNotNull(variable, UrlPathReference(keyValue, range.shiftRight(keyOffset), UrlPathReferenceUnifiedPomTarget(segmentContext, emptyList()), segmentsAfter == 0))
    }.toTypedArray()
  }
}

private object SwYamlServerUrlVariableReferenceProvider : PsiReferenceProvider() {
  override fun getReferencesByElement(element: PsiElement, context: ProcessingContext): Array<PsiReference> =
    Regex("\\{([^{}]+)}").findAll(element.text).mapNotNull { it.groups[1]?.range }
      .map { PathVariableDeclaringReference(element, TextRange(it.first, it.last + 1)) }.toList().toTypedArray()
}
