/*
 * Declares the contract each format factory fulfils. One member turns a whole PsiFile into a
 * SwSpecificationFile, and the rest each turn a single PSI element into the model element for one
 * kind of specification node. getElementsFactory selects the implementation from the detected
 * type, and the four format objects reach this interface through SpecificationElementsFactory,
 * overriding only a few members themselves. The caller must pick the member that matches the node
 * kind already found; the signatures carry no check that the element really stands at that node.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.specification.SwSpecificationFile

/**
 * Builds the model element for a PSI element once [SwElementProvider] has found which node of the
 * specification schema the element stands at; one factory per specification format.
 */
interface SwElementsFactory {
  /**
   * This is the only member that works on a whole file and the only one that may return null, so
   * callers must handle a file that yields no specification. Every element-level member below
   * returns a non-null model element.
   */
  fun buildSpecification(psiFile: PsiFile): SwSpecificationFile?

  fun createRootModelElement(file: PsiFile?): SwModelElement

  /**
   * Every element-level member takes a nullable element, so a model element is produced even when
   * no PSI element is available. How a null is represented inside the result is up to the
   * implementation.
   */
  fun createAnySchemaTypeElementModel(element: PsiElement?): SwModelElement

  fun createBasePathModelElement(element: PsiElement?): SwModelElement

  fun createBodyParameterSwModelElement(element: PsiElement?): SwModelElement

  fun createCallbackModelElement(element: PsiElement?): SwModelElement

  fun createChannelBindingObjectModel(element: PsiElement?): SwModelElement

  fun createChannelItemModelElement(element: PsiElement?): SwModelElement

  /**
   * Names ending in 31 are separate abstract members from their counterparts without the suffix,
   * such as createComponentCallbacksModelElement. An implementation must supply both, and changing
   * one leaves the other untouched.
   */
  fun createComponentCallback31ModelElement(element: PsiElement?): SwModelElement

  fun createComponentCallbacksModelElement(element: PsiElement?): SwModelElement

  fun createComponentExample31ModelElement(element: PsiElement?): SwModelElement

  fun createComponentExamplesModelElement(element: PsiElement?): SwModelElement

  fun createComponentHeader31ModelElement(element: PsiElement?): SwModelElement

  fun createComponentHeadersModelElement(element: PsiElement?): SwModelElement

  fun createComponentLink31ModelElement(element: PsiElement?): SwModelElement

  fun createComponentLinksModelElement(element: PsiElement?): SwModelElement

  fun createComponentParameter31ModelElement(element: PsiElement?): SwModelElement

  fun createComponentParametersModelElement(element: PsiElement?): SwModelElement

  fun createComponentRequestBodiesModelElement(element: PsiElement?): SwModelElement

  fun createComponentResponses31ModelElement(element: PsiElement?): SwModelElement

  fun createComponentResponsesModelElement(element: PsiElement?): SwModelElement

  fun createComponentSchema31ModelElement(element: PsiElement?): SwModelElement

  fun createComponentSchemasModelElement(element: PsiElement?): SwModelElement

  fun createComponentSecurityScheme31ModelElement(element: PsiElement?): SwModelElement

  fun createComponentSecuritySchemesModelElement(element: PsiElement?): SwModelElement

  fun createComponentsModelElement(element: PsiElement?): SwModelElement

  fun createContactModelElement(element: PsiElement?): SwModelElement

  /**
   * The name covers two node kinds at once, a content type inside a media-type pair or inside a
   * 3.1 request body, and both go through this single member.
   */
  fun createContentTypeInsideMediaTypePairOrRequestBody31(element: PsiElement?): SwModelElement

  fun createCorrelationIdObjectModel(element: PsiElement?): SwModelElement

  /**
   * Operations under a method name outside the fixed set below go through this member. Each fixed
   * HTTP method has its own pair of members, with and without the 31 suffix.
   */
  fun createCustomOperation31ModelElement(element: PsiElement?): SwModelElement

  fun createDefinitionsModelElement(element: PsiElement?): SwModelElement

  fun createDeleteOperation31ModelElement(element: PsiElement?): SwModelElement

  fun createDeleteOperationModelElement(element: PsiElement?): SwModelElement

  fun createEncodingContentTypeModelElement(element: PsiElement?): SwModelElement

  fun createExampleModelElement(element: PsiElement?): SwModelElement

  fun createGenericMediaTypeModelElement(element: PsiElement?): SwModelElement

  fun createGetOperation31ModelElement(element: PsiElement?): SwModelElement

  fun createGetOperationModelElement(element: PsiElement?): SwModelElement

  fun createHeadOperation31ModelElement(element: PsiElement?): SwModelElement

  fun createHeadOperationModelElement(element: PsiElement?): SwModelElement

  fun createHeaderModelElement(element: PsiElement?): SwModelElement

  fun createHostModelElement(element: PsiElement?): SwModelElement

  fun createHttpSecuritySchemeModel(element: PsiElement?): SwModelElement

  fun createInfoModelElement(element: PsiElement?): SwModelElement

  fun createLicense31ModelElement(element: PsiElement?): SwModelElement

  fun createLicenseModelElement(element: PsiElement?): SwModelElement

  fun createLinkModelElement(element: PsiElement?): SwModelElement

  fun createMediaTypeModelElement(element: PsiElement?): SwModelElement

  fun createMessageBindingObjectModel(element: PsiElement?): SwModelElement

  fun createMessageSwElementModel(element: PsiElement?): SwModelElement

  fun createMessageTraitObjectModel(element: PsiElement?): SwModelElement

  /**
   * This and the following Non... members are distinct entry points for differently shaped
   * security scheme nodes. Choosing among them is the caller's job, since each takes the same
   * nullable element and returns the same type.
   */
  fun createNonHttpApiKeySecurityScheme(element: PsiElement?): SwModelElement

  fun createNonHttpSecurityScheme(element: PsiElement?): SwModelElement

  fun createNonOAuth2SecuritySchemeModel(element: PsiElement?): SwModelElement

  fun createNonOauth2OpenIdConnectSecuritySchemeModel(element: PsiElement?): SwModelElement

  fun createNonOauth2OpenIdSecuritySchemeModel(element: PsiElement?): SwModelElement

  fun createNonOauth2SecuritySchemeWithRequiredInProperty(element: PsiElement?): SwModelElement

  fun createOAuth2SecuritySchemeModel(element: PsiElement?): SwModelElement

  fun createOperationBindingObjectModel(element: PsiElement?): SwModelElement

  fun createOperationCallbacksModelElement(element: PsiElement?): SwModelElement

  fun createOperationParameter31ModelElement(element: PsiElement?): SwModelElement

  fun createOperationParametersModelElement(element: PsiElement?): SwModelElement

  fun createOperationResponsesModelElement(element: PsiElement?): SwModelElement

  fun createOperationTraitObjectModel(element: PsiElement?): SwModelElement

  fun createOptionsOperation31ModelElement(element: PsiElement?): SwModelElement

  fun createOptionsOperationModelElement(element: PsiElement?): SwModelElement

  fun createParameterObjectModel(element: PsiElement?): SwModelElement

  /**
   * Both a parameter and a reference to one can arrive here, so the result cannot be assumed to
   * carry a parameter's own fields.
   */
  fun createParameterOrReferenceModelElement(element: PsiElement?): SwModelElement

  fun createParameterSwModelElement(element: PsiElement?): SwModelElement

  fun createParametersModelElement(element: PsiElement?): SwModelElement

  fun createParametrizedObject(element: PsiElement?): SwModelElement

  fun createPatchOperation31ModelElement(element: PsiElement?): SwModelElement

  fun createPatchOperationModelElement(element: PsiElement?): SwModelElement

  fun createPathModelElement(element: PsiElement?): SwModelElement

  fun createPathsModelElement(element: PsiElement?): SwModelElement

  fun createPostOperation31ModelElement(element: PsiElement?): SwModelElement

  fun createPostOperationModelElement(element: PsiElement?): SwModelElement

  fun createPublishOptionModel(element: PsiElement?): SwModelElement

  fun createPutOperation31ModelElement(element: PsiElement?): SwModelElement

  fun createPutOperationModelElement(element: PsiElement?): SwModelElement

  fun createRequestBody31ModelElement(element: PsiElement?): SwModelElement

  fun createRequestBodyModelElement(element: PsiElement?): SwModelElement

  fun createResponse31ModelElement(element: PsiElement?): SwModelElement

  fun createResponseModelElement(element: PsiElement?): SwModelElement

  fun createResponsesObjectModelElement(element: PsiElement?): SwModelElement

  /**
   * Openapi3ElementsFactory and Openapi31ElementsFactory override this to wrap the element in
   * Openapi3Definition. The Swagger 2 and AsyncAPI objects keep the SpecificationElementsFactory
   * version.
   */
  fun createSchemaModelElement(element: PsiElement?): SwModelElement

  fun createSchemeModelElement(element: PsiElement?): SwModelElement

  fun createSecuritySchemeModelElement(element: PsiElement?): SwModelElement

  fun createSecuritySchemeObjectModel(element: PsiElement?): SwModelElement

  fun createServerBindingObjectModel(element: PsiElement?): SwModelElement

  fun createServerModelElement(element: PsiElement?): SwModelElement

  /**
   * createServerVariableModel and createServerVariableModelElement differ only by suffix but are
   * separate members. Renaming or merging them means updating every implementation and caller.
   */
  fun createServerVariableModel(element: PsiElement?): SwModelElement

  fun createServerVariableModelElement(element: PsiElement?): SwModelElement

  fun createServersModelElement(element: PsiElement?): SwModelElement

  /**
   * Like createPublishOptionModel, this takes an element and returns a generic SwModelElement, so
   * callers needing more specific members must cast the result.
   */
  fun createSubscribeOptionModel(element: PsiElement?): SwModelElement
}
