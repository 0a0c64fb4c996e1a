/*
 * Maps each node kind of SwElementsFactory to a model element that wraps a smart pointer to its
 * PSI, so the model can find the node again after edits. Most methods pick one of a few shared
 * classes. Named collections become synthetic containers, and objects with no richer class become
 * plain object definitions, while schemas, parameters, media types, headers, examples, links,
 * servers and variables get their own classes. Only the specification file, HTTP operations and
 * responses go through the abstract hooks that a format implements. A null element yields a null
 * pointer, but responses and the root fall back to an empty SpecificationObjectDefinition.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.swagger.core.createPointer
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.specification.SpecificationBasePath
import com.intellij.swagger.core.model.specification.SpecificationContact
import com.intellij.swagger.core.model.specification.SpecificationContentType
import com.intellij.swagger.core.model.specification.SpecificationHost
import com.intellij.swagger.core.model.specification.SpecificationHttpOperation
import com.intellij.swagger.core.model.specification.SpecificationInfo
import com.intellij.swagger.core.model.specification.SpecificationLicense
import com.intellij.swagger.core.model.specification.SpecificationMediaType
import com.intellij.swagger.core.model.specification.SpecificationObjectDefinition
import com.intellij.swagger.core.model.specification.SpecificationObjectSchema
import com.intellij.swagger.core.model.specification.SpecificationParameter
import com.intellij.swagger.core.model.specification.SpecificationResponse
import com.intellij.swagger.core.model.specification.SpecificationScheme
import com.intellij.swagger.core.model.specification.SpecificationSyntheticContainer
import com.intellij.swagger.core.model.specification.SwSpecificationFile
import com.intellij.swagger.core.model.specification.SwSpecificationUrl
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Callback
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Example
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Header
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Link
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3RequestBody
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3SecuritySchema
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Server
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Variable

/**
 * Builds the elements all formats share; a format gives its specification file, operation and
 * response classes.
 */
internal abstract class SpecificationElementsFactory : SwElementsFactory {
  /**
   * Only buildSpecification calls this, with a pointer to the PsiFile itself; the subclass chooses
   * the file model's concrete type.
   */
  protected abstract fun createSpecificationFile(pointer: SmartPsiElementPointer<out PsiElement>): SwSpecificationFile

  /**
   * This hook takes a nullable pointer, so every operation method below passes a null element
   * straight through, while the response methods check for null first.
   */
  protected abstract fun createHttpOperation(pointer: SmartPsiElementPointer<out PsiElement>?): SpecificationHttpOperation

  /**
   * The pointer is never null here: the three response methods call this only when the element
   * exists, and otherwise return SpecificationObjectDefinition(null).
   */
  protected abstract fun createResponse(pointer: SmartPsiElementPointer<out PsiElement>): SpecificationResponse

  /**
   * createRootModelElement also ends up here whenever it is given a file, so the root and a
   * directly built specification share one path.
   */
  override fun buildSpecification(psiFile: PsiFile): SwSpecificationFile = createSpecificationFile(psiFile.createPointer())

  /**
   * A root without a file gives an empty element.
   */
  override fun createRootModelElement(file: PsiFile?): SwModelElement =
    file?.let { buildSpecification(it) } ?: SpecificationObjectDefinition(null)

  /**
   * Any-type schemas, body parameters, parametrized objects and plain schemas all map to
   * SpecificationObjectSchema.
   */
  override fun createAnySchemaTypeElementModel(element: PsiElement?): SwModelElement = SpecificationObjectSchema(element?.createPointer())

  override fun createBasePathModelElement(element: PsiElement?): SwModelElement = SpecificationBasePath(element?.createPointer())

  /**
   * A body parameter is modelled as a schema, not through SpecificationParameter like the other
   * parameter kinds.
   */
  override fun createBodyParameterSwModelElement(element: PsiElement?): SwModelElement = SpecificationObjectSchema(element?.createPointer())

  /**
   * Callbacks, both the "31" component variant and this one, yield Openapi3Callback, while the
   * maps holding them are synthetic containers.
   */
  override fun createCallbackModelElement(element: PsiElement?): SwModelElement = Openapi3Callback(element?.createPointer())

  /**
   * Binding objects, correlation ids, messages, traits and most security scheme variants get no
   * dedicated class; each becomes a generic SpecificationObjectDefinition.
   */
  override fun createChannelBindingObjectModel(element: PsiElement?): SwModelElement = SpecificationObjectDefinition(element?.createPointer())

  /**
   * A channel item is modelled as a URL, the class createPathModelElement uses. Here, though, it
   * wraps the element as given, without looking for a named parent.
   */
  override fun createChannelItemModelElement(element: PsiElement?): SwModelElement = SwSpecificationUrl(element?.createPointer())

  override fun createComponentCallback31ModelElement(element: PsiElement?): SwModelElement = Openapi3Callback(element?.createPointer())

  /**
   * Each named collection maps to SpecificationSyntheticContainer on the collection node. This
   * covers callbacks, examples, headers, links, parameters, request bodies, responses, schemas,
   * security schemes, components, definitions, paths and servers.
   */
  override fun createComponentCallbacksModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  override fun createComponentExample31ModelElement(element: PsiElement?): SwModelElement = Openapi3Example(element?.createPointer())

  override fun createComponentExamplesModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  override fun createComponentHeader31ModelElement(element: PsiElement?): SwModelElement = Openapi3Header(element?.createPointer())

  override fun createComponentHeadersModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  override fun createComponentLink31ModelElement(element: PsiElement?): SwModelElement = Openapi3Link(element?.createPointer())

  override fun createComponentLinksModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  /**
   * Component, operation and plain parameters, parameter objects and parameter-or-reference nodes
   * all share SpecificationParameter.
   */
  override fun createComponentParameter31ModelElement(element: PsiElement?): SwModelElement = SpecificationParameter(element?.createPointer())

  override fun createComponentParametersModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  override fun createComponentRequestBodiesModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  /**
   * A null element yields SpecificationObjectDefinition(null) instead of calling createResponse,
   * whose pointer must not be null. Given a node, the format's response class is built.
   */
  override fun createComponentResponses31ModelElement(element: PsiElement?): SwModelElement = element?.let { createResponse(it.createPointer()) } ?: SpecificationObjectDefinition(null)

  /**
   * The responses map itself is only a container, unlike one response inside it, which goes
   * through createResponse.
   */
  override fun createComponentResponsesModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  override fun createComponentSchema31ModelElement(element: PsiElement?): SwModelElement = SpecificationObjectSchema(element?.createPointer())

  override fun createComponentSchemasModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  override fun createComponentSecurityScheme31ModelElement(element: PsiElement?): SwModelElement = Openapi3SecuritySchema(element?.createPointer())

  override fun createComponentSecuritySchemesModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  override fun createComponentsModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  override fun createContactModelElement(element: PsiElement?): SwModelElement = SpecificationContact(element?.createPointer())

  /**
   * Media types in content maps, generic media types and plain media types all map to
   * SpecificationMediaType.
   */
  override fun createContentTypeInsideMediaTypePairOrRequestBody31(element: PsiElement?): SwModelElement = SpecificationMediaType(element?.createPointer())

  override fun createCorrelationIdObjectModel(element: PsiElement?): SwModelElement = SpecificationObjectDefinition(element?.createPointer())

  /**
   * Every HTTP method, in both the "31" and the plain variant, goes through createHttpOperation,
   * so the format alone decides the operation class.
   */
  override fun createCustomOperation31ModelElement(element: PsiElement?): SwModelElement = createHttpOperation(element?.createPointer())

  override fun createDefinitionsModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  override fun createDeleteOperation31ModelElement(element: PsiElement?): SwModelElement = createHttpOperation(element?.createPointer())

  override fun createDeleteOperationModelElement(element: PsiElement?): SwModelElement = createHttpOperation(element?.createPointer())

  /**
   * An encoding's content type uses SpecificationContentType rather than SpecificationMediaType.
   */
  override fun createEncodingContentTypeModelElement(element: PsiElement?): SwModelElement = SpecificationContentType(element?.createPointer())

  /**
   * Examples, headers and links outside components use the same Openapi3 classes as their
   * component counterparts.
   */
  override fun createExampleModelElement(element: PsiElement?): SwModelElement = Openapi3Example(element?.createPointer())

  override fun createGenericMediaTypeModelElement(element: PsiElement?): SwModelElement = SpecificationMediaType(element?.createPointer())

  override fun createGetOperation31ModelElement(element: PsiElement?): SwModelElement = createHttpOperation(element?.createPointer())

  override fun createGetOperationModelElement(element: PsiElement?): SwModelElement = createHttpOperation(element?.createPointer())

  override fun createHeadOperation31ModelElement(element: PsiElement?): SwModelElement = createHttpOperation(element?.createPointer())

  override fun createHeadOperationModelElement(element: PsiElement?): SwModelElement = createHttpOperation(element?.createPointer())

  override fun createHeaderModelElement(element: PsiElement?): SwModelElement = Openapi3Header(element?.createPointer())

  override fun createHostModelElement(element: PsiElement?): SwModelElement = SpecificationHost(element?.createPointer())

  /**
   * The HTTP, API key, OAuth2 and OpenID Connect scheme variants become generic object
   * definitions. Only createSecuritySchemeModelElement and the "31" component scheme use
   * Openapi3SecuritySchema.
   */
  override fun createHttpSecuritySchemeModel(element: PsiElement?): SwModelElement = SpecificationObjectDefinition(element?.createPointer())

  override fun createInfoModelElement(element: PsiElement?): SwModelElement = SpecificationInfo(element?.createPointer())

  /**
   * Both license variants give SpecificationLicense.
   */
  override fun createLicense31ModelElement(element: PsiElement?): SwModelElement = SpecificationLicense(element?.createPointer())

  override fun createLicenseModelElement(element: PsiElement?): SwModelElement = SpecificationLicense(element?.createPointer())

  override fun createLinkModelElement(element: PsiElement?): SwModelElement = Openapi3Link(element?.createPointer())

  override fun createMediaTypeModelElement(element: PsiElement?): SwModelElement = SpecificationMediaType(element?.createPointer())

  override fun createMessageBindingObjectModel(element: PsiElement?): SwModelElement = SpecificationObjectDefinition(element?.createPointer())

  override fun createMessageSwElementModel(element: PsiElement?): SwModelElement = SpecificationObjectDefinition(element?.createPointer())

  override fun createMessageTraitObjectModel(element: PsiElement?): SwModelElement = SpecificationObjectDefinition(element?.createPointer())

  override fun createNonHttpApiKeySecurityScheme(element: PsiElement?): SwModelElement = SpecificationObjectDefinition(element?.createPointer())

  override fun createNonHttpSecurityScheme(element: PsiElement?): SwModelElement = SpecificationObjectDefinition(element?.createPointer())

  override fun createNonOAuth2SecuritySchemeModel(element: PsiElement?): SwModelElement = SpecificationObjectDefinition(element?.createPointer())

  override fun createNonOauth2OpenIdConnectSecuritySchemeModel(element: PsiElement?): SwModelElement = SpecificationObjectDefinition(element?.createPointer())

  override fun createNonOauth2OpenIdSecuritySchemeModel(element: PsiElement?): SwModelElement = SpecificationObjectDefinition(element?.createPointer())

  override fun createNonOauth2SecuritySchemeWithRequiredInProperty(element: PsiElement?): SwModelElement = SpecificationObjectDefinition(element?.createPointer())

  override fun createOAuth2SecuritySchemeModel(element: PsiElement?): SwModelElement = SpecificationObjectDefinition(element?.createPointer())

  override fun createOperationBindingObjectModel(element: PsiElement?): SwModelElement = SpecificationObjectDefinition(element?.createPointer())

  override fun createOperationCallbacksModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  override fun createOperationParameter31ModelElement(element: PsiElement?): SwModelElement = SpecificationParameter(element?.createPointer())

  override fun createOperationParametersModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  override fun createOperationResponsesModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  override fun createOperationTraitObjectModel(element: PsiElement?): SwModelElement = SpecificationObjectDefinition(element?.createPointer())

  override fun createOptionsOperation31ModelElement(element: PsiElement?): SwModelElement = createHttpOperation(element?.createPointer())

  override fun createOptionsOperationModelElement(element: PsiElement?): SwModelElement = createHttpOperation(element?.createPointer())

  override fun createParameterObjectModel(element: PsiElement?): SwModelElement = SpecificationParameter(element?.createPointer())

  override fun createParameterOrReferenceModelElement(element: PsiElement?): SwModelElement = SpecificationParameter(element?.createPointer())

  override fun createParameterSwModelElement(element: PsiElement?): SwModelElement = SpecificationParameter(element?.createPointer())

  override fun createParametersModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  override fun createParametrizedObject(element: PsiElement?): SwModelElement = SpecificationObjectSchema(element?.createPointer())

  override fun createPatchOperation31ModelElement(element: PsiElement?): SwModelElement = createHttpOperation(element?.createPointer())

  override fun createPatchOperationModelElement(element: PsiElement?): SwModelElement = createHttpOperation(element?.createPointer())

  /**
   * A path's key and value stand for the path itself: the URL is built on the property or key-value that holds them, whose name is
   * the URL.
   */
  override fun createPathModelElement(element: PsiElement?): SwModelElement =
    SwSpecificationUrl((PsiTreeUtil.getParentOfType(element, PsiNamedElement::class.java, false) ?: element)?.createPointer())

  /**
   * The paths map is a container; each entry under it becomes a URL through
   * createPathModelElement.
   */
  override fun createPathsModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  override fun createPostOperation31ModelElement(element: PsiElement?): SwModelElement = createHttpOperation(element?.createPointer())

  override fun createPostOperationModelElement(element: PsiElement?): SwModelElement = createHttpOperation(element?.createPointer())

  /**
   * Publish and subscribe options are built as HTTP operations too, through the same hook and with
   * the same null pass-through.
   */
  override fun createPublishOptionModel(element: PsiElement?): SwModelElement = createHttpOperation(element?.createPointer())

  override fun createPutOperation31ModelElement(element: PsiElement?): SwModelElement = createHttpOperation(element?.createPointer())

  override fun createPutOperationModelElement(element: PsiElement?): SwModelElement = createHttpOperation(element?.createPointer())

  /**
   * Request bodies, in both variants, give Openapi3RequestBody, while a map of them is a
   * container.
   */
  override fun createRequestBody31ModelElement(element: PsiElement?): SwModelElement = Openapi3RequestBody(element?.createPointer())

  override fun createRequestBodyModelElement(element: PsiElement?): SwModelElement = Openapi3RequestBody(element?.createPointer())

  override fun createResponse31ModelElement(element: PsiElement?): SwModelElement = element?.let { createResponse(it.createPointer()) } ?: SpecificationObjectDefinition(null)

  /**
   * This follows the same null fallback as the other two response methods, so createResponse only
   * ever sees a real node.
   */
  override fun createResponseModelElement(element: PsiElement?): SwModelElement = element?.let { createResponse(it.createPointer()) } ?: SpecificationObjectDefinition(null)

  override fun createResponsesObjectModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  override fun createSchemaModelElement(element: PsiElement?): SwModelElement = SpecificationObjectSchema(element?.createPointer())

  override fun createSchemeModelElement(element: PsiElement?): SwModelElement = SpecificationScheme(element?.createPointer())

  /**
   * Openapi3SecuritySchema is used here, whereas createSecuritySchemeObjectModel just below gives
   * a generic object definition.
   */
  override fun createSecuritySchemeModelElement(element: PsiElement?): SwModelElement = Openapi3SecuritySchema(element?.createPointer())

  override fun createSecuritySchemeObjectModel(element: PsiElement?): SwModelElement = SpecificationObjectDefinition(element?.createPointer())

  override fun createServerBindingObjectModel(element: PsiElement?): SwModelElement = SpecificationObjectDefinition(element?.createPointer())

  /**
   * A single server gives Openapi3Server, and the servers list gives a container.
   */
  override fun createServerModelElement(element: PsiElement?): SwModelElement = Openapi3Server(element?.createPointer())

  /**
   * Both server variable methods give Openapi3Variable.
   */
  override fun createServerVariableModel(element: PsiElement?): SwModelElement = Openapi3Variable(element?.createPointer())

  override fun createServerVariableModelElement(element: PsiElement?): SwModelElement = Openapi3Variable(element?.createPointer())

  override fun createServersModelElement(element: PsiElement?): SwModelElement = SpecificationSyntheticContainer(element?.createPointer())

  override fun createSubscribeOptionModel(element: PsiElement?): SwModelElement = createHttpOperation(element?.createPointer())
}
