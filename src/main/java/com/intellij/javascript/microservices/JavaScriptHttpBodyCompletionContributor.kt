/*
 * Offers JSON schema completion inside JavaScript HTTP request bodies by tying the body to a URL
 * it is sent to. fillCompletionVariants asks getSchemas for specification files. getSchemas first
 * checks whether the body is an argument to an HTTP-calling function; if so, it finds request URLs
 * at every reference to that parameter, and otherwise it looks for a URL next to the body itself.
 * Each URL reference is resolved to its endpoint targets. Registered OAS providers map those
 * targets to specification files, which are loaded as schemas and fed to the JSON schema
 * completion engine.
 */
package com.intellij.javascript.microservices

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.lang.javascript.json.JSJsonLikePsiWalker
import com.intellij.lang.javascript.psi.JSArgumentList
import com.intellij.lang.javascript.psi.JSCallExpression
import com.intellij.lang.javascript.psi.JSExpression
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.microservices.oas.OasSpecificationProvider
import com.intellij.microservices.url.references.UrlPathReference
import com.intellij.microservices.url.references.UrlPathReferenceUnifiedPomTarget
import com.intellij.microservices.utils.getLastUrlPathReference
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.search.searches.ReferencesSearch
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.ThreeState
import com.intellij.util.containers.sequenceOfNotNull
import com.jetbrains.jsonSchema.impl.JsonCachedValues
import com.jetbrains.jsonSchema.impl.JsonSchemaCompletionContributor

class JavaScriptHttpBodyCompletionContributor : CompletionContributor() {
  /**
   * Schema files that yield no cached schema object are dropped. Completion runs once per
   * remaining schema, so several matching specifications each add variants to the same result set.
   */
  override fun fillCompletionVariants(parameters: CompletionParameters, result: CompletionResultSet) {
    val position = parameters.position
    val schemas = getSchemas(position)
      .mapNotNull { schema -> JsonCachedValues.getSchemaObject(schema, position.project) }
    // Only a definite YES counts as inside an array; NO and UNSURE both pass false.
    val isJSInsideArray = JSJsonLikePsiWalker.INSTANCE_ARRAY_ALLOWED.isName(position) == ThreeState.YES
    for (jsonSchemaObject in schemas) {
      JsonSchemaCompletionContributor.doCompletion(parameters, result, jsonSchemaObject, isJSInsideArray)
    }
  }

  /**
   * Reads the url property of the object literal at the walker's root, as in { url: "/users",
   * body: ... }. Returns null when the root is not an object literal, has no url property, or its
   * value holds no URL path reference.
   */
  fun detectJSObjectUrl(psiElement: PsiElement): RequestBodyDeclaration? {
    val parentsWalker = RequestBodyParentsWalker(psiElement)
    val jsObjectExpr = parentsWalker.findRootSkippingStringify() as? JSObjectLiteralExpression
    val property = jsObjectExpr?.findProperty("url")
    val propertyValueExpression = property?.value
    val urlPathReference = propertyValueExpression?.getLastUrlPathReference()
    return if (urlPathReference != null) {
      val additionalSchemaContext = parentsWalker.additionalSchemaContext ?: emptyList()
      RequestBodyDeclaration(urlPathReference, additionalSchemaContext)
    }
    else null
  }

  fun detectMethodCallUrl(psiElement: PsiElement): RequestBodyDeclaration? {
    val parentsWalker = RequestBodyParentsWalker(psiElement)
    // Strict lookup starts above the root, then takes the first call argument holding a URL path
    // reference, as in post("/users", body).
    val jsCallExpr = PsiTreeUtil.getParentOfType(parentsWalker.findRootSkippingStringify(), JSCallExpression::class.java, true)
    val urlPathReference = jsCallExpr?.arguments?.asSequence()
      ?.mapNotNull { arg -> arg.getLastUrlPathReference() }
      ?.firstOrNull()
    return if (urlPathReference != null) {
      val additionalSchemaContext = parentsWalker.additionalSchemaContext ?: emptyList()
      RequestBodyDeclaration(urlPathReference, additionalSchemaContext)
    }
    else null
  }

  /**
   * Object-literal detection wins; the sequence is lazy, so detectMethodCallUrl runs only when the
   * first detector returns null.
   */
  private fun findRequestBodyDeclaration(psiElement: PsiElement): RequestBodyDeclaration? {
    return listOf(::detectJSObjectUrl, ::detectMethodCallUrl)
      .asSequence()
      .mapNotNull { func -> func(psiElement) }
      .firstOrNull()
  }

  /**
   * Maps an argument to the parameter it fills and, only for functions passing
   * isHttpCallingFunction, searches that parameter's references in its use scope, detecting a URL
   * around each.
   */
  private fun findParameterUsages(psiElement: PsiElement): Sequence<RequestBodyDeclaration> {
    val parentsWalker = RequestBodyParentsWalker(psiElement)
    val parameterElement = parentsWalker.findRootSkippingStringify()
    if (parameterElement !is JSExpression) return emptySequence()
    val call = parameterElement.parent as? JSArgumentList ?: return emptySequence()
    val overloads = JSResolveUtil.findParameterForUsedArgument(parameterElement, call) as? PsiElement ?: return emptySequence()
    // The parameter's grandparent must be the function itself, otherwise nothing is returned.
    val function = overloads.parent?.parent as? JSFunction ?: return emptySequence()
    if (!isHttpCallingFunction(function)) {
      return emptySequence()
    }

    val references = ReferencesSearch.search(overloads, overloads.useScope).findAll()
      .asSequence()
      .mapNotNull { psiReference -> findRequestBodyDeclaration(psiReference.element) }
    return references.asSequence()
  }

  private fun getSchemas(psiElement: PsiElement): Sequence<VirtualFile> {
    // Falls back to the element's own surroundings only when no parameter usage produced a
    // declaration.
    val declarations = findParameterUsages(psiElement)
      .ifEmpty { sequenceOfNotNull(findRequestBodyDeclaration(psiElement)) }

    return declarations.flatMap { declaration ->
      val (fromElement, context) = declaration
      // An unresolved URL, or a target that is not a unified URL target, contributes no schemas.
      val resolved = fromElement.resolve() ?: return@flatMap emptySequence()
      val pomTarget = UrlPathReferenceUnifiedPomTarget.getFromPomTargetPsiElement(resolved)
                      ?: return@flatMap emptySequence()
      // Every resolved target goes to every registered OAS provider together with the extra
      // context; null answers are skipped.
      pomTarget.resolvedTargets.asSequence()
        .flatMap { target ->
          OasSpecificationProvider.EP_NAME.lazySequence()
            .mapNotNull { specProvider -> specProvider.getOasSpecificationFile(target, context) }
        }
    }
  }

  /**
   * The extra context strings come from the walker, with null replaced by an empty list.
   */
  data class RequestBodyDeclaration(val urlPathReference: UrlPathReference,
                                    val additionalSchemaContext: List<String>)
}
