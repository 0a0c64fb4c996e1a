/*
 * Turns index entries of a specification file into lightweight model objects (HTTP operations,
 * URLs, schemes, base paths, authorities), each holding the indexed string plus a closure that
 * finds its PSI element from the indexed offset only when that closure runs. Every wrap function
 * returns an empty list when the specification file has no source PSI, and the scheme, base path
 * and authority variants pass their results through orDefaultValues with placeholder values. A
 * second group builds a temporary specification of a chosen type over any PSI file: the type sits
 * in the file's user data while the caller's action runs, getGivenSpecificationType reads it
 * meanwhile, and it is cleared afterwards.
 */
package com.intellij.swagger.core.model.specification.light

import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.intellij.psi.impl.source.tree.LeafPsiElement
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.psi.util.elementsAtOffsetUp
import com.intellij.swagger.core.SwSpecificationType
import com.intellij.swagger.core.orDefaultValues
import com.intellij.swagger.core.index.getAuthoritiesForFile
import com.intellij.swagger.core.index.getBasePathsForFile
import com.intellij.swagger.core.index.getEndpointsForUrl
import com.intellij.swagger.core.index.getSchemesForFile
import com.intellij.swagger.core.index.getUrlsForFile
import com.intellij.swagger.core.meta.getElementsFactory
import com.intellij.swagger.core.model.api.SwAuthority
import com.intellij.swagger.core.model.api.SwHttpOperation
import com.intellij.swagger.core.model.api.SwSchema
import com.intellij.swagger.core.model.api.SwUrl
import com.intellij.swagger.core.model.specification.SwAuthorityPlaceholder
import com.intellij.swagger.core.model.specification.SwLightSpecificationAuthority
import com.intellij.swagger.core.model.specification.SwSchemaPlaceHolder
import com.intellij.swagger.core.model.specification.SwSpecificationFile
import com.intellij.swagger.core.model.specification.SwSpecificationSchema
import com.intellij.swagger.core.model.specification.SwStringLeafElement
import com.intellij.swagger.core.model.specification.SwUrlPlaceholder

object LightSpecificationFileUtils {
  /**
   * Each endpoint indexed under the url becomes one operation carrying the url and the indexed
   * method string, so no PSI is parsed until something asks for the operation's source element.
   */
  fun wrapIndexedEndpoints(
    specificationFile: SwSpecificationFile,
    url: String,
  ): List<SwHttpOperation> {
    val specificationFilePsiFile = specificationFile.sourcePsi ?: return emptyList()
    val lightOperations = getEndpointsForUrl(specificationFilePsiFile, url).map {
      SwLazyResolvedHttpOperation(url, it.stringValue) {
        // The closure captures the file and offset, so resolution happens at access time against
        // the file's current state rather than when the list is built.
        commonIndexedElementResolver(specificationFilePsiFile, it.offset)
      }
    }
    return lightOperations
  }

  fun wrapIndexedUrls(specificationFile: SwSpecificationFile): List<SwUrl> {
    val specificationFilePsiFile = specificationFile.sourcePsi ?: return emptyList()
    val lightUrls = getUrlsForFile(specificationFilePsiFile).map {
      SwLazyResolvedUrlWithEndpoints(specificationFile, it.stringValue) {
        commonIndexedElementResolver(specificationFilePsiFile, it.offset)
      }
    }
    return lightUrls
  }

  fun wrapIndexedSchemes(specificationFile: SwSpecificationFile): List<SwSchema> {
    val specificationFilePsiFile = specificationFile.sourcePsi ?: return emptyList()
    val lightSchemes = getSchemesForFile(specificationFilePsiFile).map {
      SwSpecificationSchema(SwStringLeafElement(it.stringValue, null)) {
        commonIndexedElementResolver(specificationFilePsiFile, it.offset)
      }
    }
    // The scheme list is handed to orDefaultValues together with every known scheme placeholder.
    return lightSchemes.orDefaultValues(*SwSchemaPlaceHolder.allKnown)
  }

  fun wrapIndexedBasePaths(specificationFile: SwSpecificationFile): List<SwUrl> {
    val specificationFilePsiFile = specificationFile.sourcePsi ?: return emptyList()
    val lightBasePath = getBasePathsForFile(specificationFilePsiFile)
      .map {
        SwLazyResolvedUrl(it.stringValue) {
          // Swagger 2 base paths resolve to the first non-leaf element enclosing the offset
          if (specificationFile.specificationType is SwSpecificationType.SWAGGER_2) {
            // Walks upward from the offset and takes the first element that is not a leaf, so an
            // offset inside a token yields its nearest composite parent; null if no such element
            // exists.
            elementsAtOffsetUp(specificationFilePsiFile, it.offset).asSequence()
              .filter { (leafElement, _) -> leafElement !is LeafPsiElement }
              .firstOrNull()?.first
          }
          else {
            commonIndexedElementResolver(specificationFilePsiFile, it.offset)
          }
        }
      }
    return lightBasePath.orDefaultValues(SwUrlPlaceholder())
  }

  fun wrapIndexedAuthorities(specificationFile: SwSpecificationFile): List<SwAuthority> {
    val specificationFilePsiFile = specificationFile.sourcePsi ?: return emptyList()
    val lightAuthorities = getAuthoritiesForFile(specificationFilePsiFile).map {
      SwLightSpecificationAuthority(SwStringLeafElement(it.stringValue, null)) {
        commonIndexedElementResolver(specificationFilePsiFile, it.offset)
      }
    }
    return lightAuthorities.orDefaultValues(SwAuthorityPlaceholder())
  }

  private val SwGivenSpecificationTypeKey = Key.create<SwSpecificationType?>("SwGivenSpecificationTypeKey")

  /**
   * The type is stored before the specification is built, so code running during building or
   * during the action can read it through getGivenSpecificationType; the finally block clears it
   * even when building yields null or the action throws.
   */
  internal fun <T> safelyAccessFakeSpecification(
    psiFile: PsiFile,
    givenSpecificationType: SwSpecificationType,
    action: (SwSpecificationFile) -> T,
  ): T? {
    return try {
      psiFile.putUserData(SwGivenSpecificationTypeKey, givenSpecificationType)
      val fakeSecondarySpecificationFile = createFakeSecondarySpecification(givenSpecificationType, psiFile) ?: return null
      action(fakeSecondarySpecificationFile)
    }
    finally {
      psiFile.putUserData(SwGivenSpecificationTypeKey, null)
    }
  }

  /**
   * Non-null only while a safelyAccessFakeSpecification call on this same file is in progress.
   */
  internal fun getGivenSpecificationType(psiFile: PsiFile): SwSpecificationType? {
    return psiFile.getUserData(SwGivenSpecificationTypeKey)
  }

  private fun createFakeSecondarySpecification(
    originalSpecificationType: SwSpecificationType,
    targetPsiFile: PsiFile?,
  ): SwSpecificationFile? {
    if (targetPsiFile == null) {
      return null
    }
    // Yields null when getElementsFactory returns no factory for the type, which makes the caller
    // skip its action and return null.
    val elementsFactory = getElementsFactory(originalSpecificationType) ?: return null
    return elementsFactory.buildSpecification(targetPsiFile)
  }

  // Finds the nearest named element strictly enclosing the element at the given offset
  internal val commonIndexedElementResolver: (PsiFile, Int) -> PsiElement? = { psiFile, offset ->
    if (psiFile.isValid) psiFile.findElementAt(offset)?.let {
      // Null when the file is no longer valid, when no element sits at the offset, or when no
      // named ancestor exists.
      PsiTreeUtil.getParentOfType(it, PsiNamedElement::class.java, true)
    }
    else null
  }


}
