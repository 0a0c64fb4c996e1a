/*
 * Computes ranking features for each completion candidate in JS dialects. It first adds
 * categorical features: the tagged provider, keyword, postfix template kind, origin, core-library
 * flag and element kind. When the caret sits in a reference expression, it compares the
 * candidate's words with words cached on that reference to score similarity. It also checks
 * whether the candidate's file or library root is among the cached referenced sets. It only reads
 * these caches, so a missing or stale cache yields 0 similarity and false flags.
 */
package com.intellij.lang.javascript.completion.ml

import com.intellij.codeInsight.completion.CompletionLocation
import com.intellij.codeInsight.completion.ml.ContextFeatures
import com.intellij.codeInsight.completion.ml.ElementFeatureProvider
import com.intellij.codeInsight.completion.ml.MLFeatureValue
import com.intellij.codeInsight.lookup.LookupElement
import com.intellij.codeInsight.template.postfix.completion.PostfixTemplateLookupElement
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.completion.JSCompletionKeyword
import com.intellij.lang.javascript.library.JSCorePredefinedLibrariesProvider
import com.intellij.lang.javascript.presentable.JSNamedElementKind
import com.intellij.lang.javascript.psi.JSEmbeddedContent
import com.intellij.lang.javascript.psi.JSFunctionItem
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSTypeUtils
import com.intellij.lang.javascript.template.postfix.JSPostfixTemplateProvider
import com.intellij.lang.typescript.psi.TypeScriptPsiUtil
import com.intellij.openapi.roots.ProjectRootManager
import com.intellij.psi.util.PsiTreeUtil
import kotlin.math.max

/**
 * Declared open so subclasses can narrow or widen the dialects accepted by isAcceptable.
 */
internal open class JSMLElementFeaturesProvider : ElementFeatureProvider {
  override fun getName(): String = "js"

  override fun calculateFeatures(element: LookupElement,
                                 location: CompletionLocation,
                                 contextFeatures: ContextFeatures): Map<String, MLFeatureValue> {
    // Positions outside supported JS dialects get an empty map, not default values.
    if (!isAcceptable(location)) return emptyMap()

    val features = mutableMapOf<String, MLFeatureValue>()
    // The provider name is only present when the tracking completion provider tagged the element.
    element.getUserData(JSMLTrackingCompletionProvider.JS_PROVIDER_KEY)?.let { provider ->
      features["provider"] = MLFeatureValue.categorical(provider)
    }

    (element.`object` as? JSCompletionKeyword)?.let { keyword ->
      features["keyword"] = MLFeatureValue.categorical(keyword)
    }

    if (element is PostfixTemplateLookupElement) {
      JSPostfixTemplateProvider.findKindByTemplate(element.postfixTemplate)?.let { templateKind ->
        features["postfix_template"] = MLFeatureValue.categorical(templateKind)
      }
    }

    // Candidates without PSI, such as plain keywords, stop here with no origin, kind or similarity
    // features.
    val psi = element.psiElement ?: return features

    // The order of the checks decides the category. Ambient declarations are tested first, so a
    // TypeScript declaration file yields DTS rather than TS. Embedded content is tested before the
    // dialect, so TypeScript inside HTML yields HTML.
    features["origin"] = MLFeatureValue.categorical(when {
      TypeScriptPsiUtil.isAmbientDeclaration(psi) -> Origin.DTS
      PsiTreeUtil.getContextOfType(psi, JSEmbeddedContent::class.java) != null -> Origin.HTML
      DialectDetector.isTypeScript(psi) -> Origin.TS
      else -> Origin.JS
    })

    val virtualFile = psi.containingFile?.virtualFile
    features["is_from_core_library"] = MLFeatureValue.binary(
      virtualFile?.let { JSCorePredefinedLibrariesProvider.isCoreLibraryFile(it) } ?: false
    )
    features["kind"] = MLFeatureValue.categorical(JSNamedElementKind.kind(psi))

    // Without a reference-expression parent, the six context features below are omitted entirely
    // rather than set to zero.
    val parent = location.completionParameters?.position?.parent as? JSReferenceExpression ?: return features

    // A missing or outdated cache gives an empty list, which forces every similarity that uses it
    // to 0.
    val expectedTypeWords = parent.getUserData(EXPECTED_TYPE_WORDS_KEY)?.getUpToDateOrNull() ?: emptyList()
    val initializedElementWords = parent.getUserData(INITIALIZED_ELEMENT_WORDS_KEY)?.getUpToDateOrNull() ?: emptyList()


    var expectedTypeAndRefNameSimilarity = 0.0
    var initializedNameSimilarity = 0.0
    var expectedTypeAndElementTypeSimilarity = 0.0
    var initializedNameAndElementTypeSimilarity = 0.0

    // The lookup string and the element type are only examined when there is at least one cached
    // word list to compare against.
    if (expectedTypeWords.isNotEmpty() || initializedElementWords.isNotEmpty()) {
      val identifierWords = wordsFromQualifiedName(element.lookupString)
      expectedTypeAndRefNameSimilarity = getIdentifiersSimilarity(identifierWords, expectedTypeWords)
      initializedNameSimilarity = getIdentifiersSimilarity(identifierWords, initializedElementWords)

      // When the element itself has no type, a function's declared return type is used instead.
      val type = JSTypeUtils.getTypeOfElement(psi) ?: (psi as? JSFunctionItem)?.returnType

      if (type != null) {
        val elementTypeWords = identifiersFromType(type)
        expectedTypeAndElementTypeSimilarity = getIdentifiersSimilarity(elementTypeWords, expectedTypeWords)
        initializedNameAndElementTypeSimilarity = getIdentifiersSimilarity(elementTypeWords, initializedElementWords)
      }
    }

    var isFromReferencedFile = false
    var isFromReferencedModule = false

    if (virtualFile != null) {
      // The element's file is matched directly against the set of referenced files.
      isFromReferencedFile = parent.getUserData(REFERENCED_FILES_KEY)?.getUpToDateOrNull()?.contains(virtualFile) ?: false

      // Matches the library source root rather than the file itself, so an element from a
      // non-library file never counts as being from a referenced module.
      isFromReferencedModule = parent.getUserData(REFERENCED_MODULES_KEY)?.getUpToDateOrNull()?.let {
        ProjectRootManager.getInstance(location.project).fileIndex.let { fileIndex ->
          getLibrarySourceRootForFile(fileIndex, virtualFile)?.let { root -> it.contains(root) }
        }
      } ?: false
    }

    // Once a reference parent exists, all six features are always present, defaulting to 0.0 or
    // false.
    features.putAll(mapOf(
      "expected_type_and_ref_name_similarity" to MLFeatureValue.float(expectedTypeAndRefNameSimilarity),
      "initialized_name_similarity" to MLFeatureValue.float(initializedNameSimilarity),
      "expected_and_element_types_similarity" to MLFeatureValue.float(expectedTypeAndElementTypeSimilarity),
      "initialized_name_and_element_type_similarity" to MLFeatureValue.float(initializedNameAndElementTypeSimilarity),
      "is_from_referenced_file" to MLFeatureValue.binary(isFromReferencedFile),
      "is_from_referenced_module" to MLFeatureValue.binary(isFromReferencedModule)
    ))

    return features
  }

  /**
   * Returns false when there is no position, or when its language is not a JS dialect.
   */
  open fun isAcceptable(location: CompletionLocation): Boolean {
    val position = location.completionParameters?.position ?: return false
    val dialect = DialectDetector.languageOfElement(position) as? JSLanguageDialect ?: return false
    return isJSMLSupported(dialect)
  }

  /**
   * Counts the number of matches of each element of [identifierWords] in [targetWords] and normalize the value
   * to range [0, 1]
   */
  private fun getIdentifiersSimilarity(identifierWords: List<String>, targetWords: List<String>): Double {
    // Worked example: identifier words ["user", "name"] and target words ["name"] give 1 match,
    // divided by max(2, 1), so the score is 0.5. The count never exceeds the size of
    // identifierWords, so the result stays within 0 to 1.
    return if (identifierWords.isNotEmpty() && targetWords.isNotEmpty()) {
      identifierWords.count { it in targetWords }.toDouble() / max(identifierWords.size, targetWords.size)
    } else {
      0.0
    }
  }
}
