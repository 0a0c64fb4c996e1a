/*
 * Maps a file's detected specification type to one singleton factory per format, and defines those
 * four singletons. Each extends SpecificationElementsFactory and overrides only the builders whose
 * model classes differ by format: the specification file, the HTTP operation, the response and,
 * for both OpenAPI 3 families, the schema element. Every other member comes from the base class.
 * Adding a format therefore takes a branch in the when and an object here.
 */
package com.intellij.swagger.core.meta

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.SmartPsiElementPointer
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.createPointer
import com.intellij.swagger.core.detectSpecificationType
import com.intellij.swagger.core.model.specification.SpecificationHttpOperation
import com.intellij.swagger.core.model.specification.SpecificationResponse
import com.intellij.swagger.core.model.api.SwModelElement
import com.intellij.swagger.core.model.specification.SwSpecificationFile
import com.intellij.swagger.core.model.specification.asyncapi.AsyncapiOperation
import com.intellij.swagger.core.model.specification.asyncapi.AsyncapiSpecificationFile
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Definition
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3HttpOperation
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3Response
import com.intellij.swagger.core.model.specification.openapi.v3.Openapi3SpecificationFile
import com.intellij.swagger.core.model.specification.openapi.v31.Openapi31SpecificationFile
import com.intellij.swagger.core.model.specification.swagger.v2.Swagger2HttpOperation
import com.intellij.swagger.core.model.specification.swagger.v2.Swagger2Response
import com.intellij.swagger.core.model.specification.swagger.v2.Swagger2SpecificationFile

/**
 * The factory for the file's detected specification format.
 */
fun getElementsFactory(psiFile: PsiFile): SwElementsFactory? = getElementsFactory(psiFile.detectSpecificationType())

/**
 * Secondary parts are built like the specification they belong to; other files have no factory.
 */
fun getElementsFactory(specificationType: SwSpecificationType): SwElementsFactory? = when (specificationType) {
  is SwSpecificationType.Swagger2Family -> Swagger2ElementsFactory
  is SwSpecificationType.OpenAPI30Family -> Openapi3ElementsFactory
  is SwSpecificationType.OpenAPI31Family -> Openapi31ElementsFactory
  is SwSpecificationType.AsyncAPIFamily -> Asyncapi2ElementsFactory
  else -> null
}

/**
 * Stateless singleton, so one instance serves every Swagger 2 family file. All three overrides
 * only wrap the given pointer in the matching Swagger 2 model class.
 */
internal object Swagger2ElementsFactory : SpecificationElementsFactory() {
  override fun createSpecificationFile(pointer: SmartPsiElementPointer<out PsiElement>): SwSpecificationFile = Swagger2SpecificationFile(pointer)

  /**
   * Unlike the file and response builders, this one accepts a null pointer and passes it on
   * unchanged, so an operation can be built with no source element.
   */
  override fun createHttpOperation(pointer: SmartPsiElementPointer<out PsiElement>?): SpecificationHttpOperation = Swagger2HttpOperation(pointer)

  override fun createResponse(pointer: SmartPsiElementPointer<out PsiElement>): SpecificationResponse = Swagger2Response(pointer)
}

internal object Openapi3ElementsFactory : SpecificationElementsFactory() {
  override fun createSpecificationFile(pointer: SmartPsiElementPointer<out PsiElement>): SwSpecificationFile = Openapi3SpecificationFile(pointer)

  override fun createHttpOperation(pointer: SmartPsiElementPointer<out PsiElement>?): SpecificationHttpOperation = Openapi3HttpOperation(pointer)

  override fun createResponse(pointer: SmartPsiElementPointer<out PsiElement>): SpecificationResponse = Openapi3Response(pointer)

  /**
   * element?.createPointer() turns a null element into a null pointer instead of failing. A
   * non-null element is first wrapped in a smart pointer and then handed to Openapi3Definition.
   */
  override fun createSchemaModelElement(element: PsiElement?): SwModelElement = Openapi3Definition(element?.createPointer())
}

/**
 * Differs from Openapi3ElementsFactory only in the specification file class. Operations, responses
 * and schema elements use the same OpenAPI 3 classes, so changing those affects 3.0 and 3.1 files
 * alike.
 */
internal object Openapi31ElementsFactory : SpecificationElementsFactory() {
  override fun createSpecificationFile(pointer: SmartPsiElementPointer<out PsiElement>): SwSpecificationFile = Openapi31SpecificationFile(pointer)

  override fun createHttpOperation(pointer: SmartPsiElementPointer<out PsiElement>?): SpecificationHttpOperation = Openapi3HttpOperation(pointer)

  override fun createResponse(pointer: SmartPsiElementPointer<out PsiElement>): SpecificationResponse = Openapi3Response(pointer)

  override fun createSchemaModelElement(element: PsiElement?): SwModelElement = Openapi3Definition(element?.createPointer())
}

internal object Asyncapi2ElementsFactory : SpecificationElementsFactory() {
  override fun createSpecificationFile(pointer: SmartPsiElementPointer<out PsiElement>): SwSpecificationFile = AsyncapiSpecificationFile(pointer)

  /**
   * AsyncapiOperation is returned through SpecificationHttpOperation, the same return type the
   * HTTP formats use.
   */
  override fun createHttpOperation(pointer: SmartPsiElementPointer<out PsiElement>?): SpecificationHttpOperation = AsyncapiOperation(pointer)

  /**
   * Responses reuse the OpenAPI 3 response class; there is no AsyncAPI-specific one.
   */
  override fun createResponse(pointer: SmartPsiElementPointer<out PsiElement>): SpecificationResponse = Openapi3Response(pointer)
}
