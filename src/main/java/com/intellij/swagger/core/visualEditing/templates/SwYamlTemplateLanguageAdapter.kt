/*
 * Turns a JSON template into indented YAML text and picks where in a YAML document to insert it.
 * First chooseInsertionStrategy picks the target key-value, the indent, whether to add a "- " mark
 * and the text offset, and bundles them in a YamlStrategy. Then formatTemplateText uses that
 * strategy to format the text. JSON text is parsed by the file-level jsonReader and re-serialised
 * by yamlWriter; any failure ends with a logged warning and a null result.
 */
package com.intellij.swagger.core.visualEditing.templates

import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory
import com.fasterxml.jackson.dataformat.yaml.YAMLGenerator
import com.intellij.application.options.CodeStyle
import com.intellij.openapi.diagnostic.Logger
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import com.intellij.swagger.core.visualEditing.SwGenerationRelativePosition
import org.jetbrains.yaml.YAMLElementTypes
import org.jetbrains.yaml.YAMLFileType
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLPsiElement

/**
 * Adapt template for YAML file.
 */
class SwYamlTemplateLanguageAdapter(element: YAMLKeyValue) :
  SwLanguageAwareTemplateAdapter<YAMLKeyValue, SwYamlTemplateLanguageAdapter.YamlStrategy>(element) {
  /**
   * Holds the indent width, whether the first line gets a "- " sequence mark, whether a newline
   * goes first, and the offset where the text is inserted.
   */
  inner class YamlStrategy(
    val indentLength: Int,
    val addSequenceMark: Boolean,
    val addLineBefore: Boolean,
    templateStartOffset: Int) : SwTemplateInsertionStrategy(templateStartOffset, false)

  /**
   * The indent is computed from the chosen node, not the highlighted one, so sibling inserts line
   * up with the parent's children; addLineBefore is always true here.
   */
  override fun chooseInsertionStrategy(relativePosition: SwGenerationRelativePosition): YamlStrategy? {
    val nodeToInsertTo = chooseNodeToInsertTo(relativePosition)
    val newElementIndentLength = computeIndentForInsertedElement(nodeToInsertTo)
    val shouldAddSequenceMark = relativePosition == SwGenerationRelativePosition.COLLECTION_CHILD

    val templateInsertionOffset = offsetAfterPreviousSiblingOrParent(relativePosition, nodeToInsertTo)

    return YamlStrategy(newElementIndentLength, shouldAddSequenceMark, true, templateInsertionOffset)
  }

  override fun formatTemplateText(templateText: String, insertionStrategy: YamlStrategy): String? {
    val convertedTemplateText = convertJsonToYaml(templateText) ?: return null

    // With indent 2 and a sequence mark, the first line gets "  - " and later lines four spaces,
    // so they align under the item's content.
    return buildString {
      if (insertionStrategy.addLineBefore) {
        appendLine()
      }

      val firstLineIndentValue = buildString {
        append(" ".repeat(insertionStrategy.indentLength))
        if (insertionStrategy.addSequenceMark) {
          append("- ")
        }
      }
      val otherLinesIndentValue = " ".repeat(firstLineIndentValue.length)
      // Blank lines are dropped, including those left behind when empty objects were removed.
      val prettyTemplateText = convertedTemplateText
        .addTemplateVariableMarkers()
        .lineSequence()
        .filter { it.isNotBlank() }
        .mapIndexed { index, line ->
          if (index == 0) {
            firstLineIndentValue + line
          }
          else {
            otherLinesIndentValue + line
          }
        }
        .joinToString("\n")
      append(prettyTemplateText.trimEnd(' '))
    }
  }

  private fun chooseNodeToInsertTo(relativePosition: SwGenerationRelativePosition): YAMLKeyValue =
    when (relativePosition) {
      // The search is strict, so it finds the nearest enclosing key-value above the highlighted
      // one; a top-level key has none and the !! throws.
      SwGenerationRelativePosition.PREVIOUS_SIBLING -> PsiTreeUtil.getParentOfType(highlightedElement, YAMLKeyValue::class.java, true)!!
      SwGenerationRelativePosition.SIMPLE_CHILD, SwGenerationRelativePosition.COLLECTION_CHILD -> highlightedElement
    }

  /**
   * The result is the element's own indent plus the YAML indent size, e.g. a key at column 2 with
   * indent size 2 gives 4.
   */
  private fun computeIndentForInsertedElement(nodeToInsertTo: YAMLPsiElement): Int =
    YAMLUtil.getIndentToThisElement(nodeToInsertTo) + CodeStyle.getSettings(nodeToInsertTo.containingFile)
      .getIndentSize(YAMLFileType.YML)

  private fun offsetAfterPreviousSiblingOrParent(relativePosition: SwGenerationRelativePosition, nodeToInsertTo: YAMLKeyValue): Int {
    // The previous-key-value lookup is tried only when the parent mapping has at least two
    // entries; for the first entry it finds nothing and falls back to after the parent's key.
    val isInsertBeforeExistingSibling = relativePosition == SwGenerationRelativePosition.PREVIOUS_SIBLING &&
                                        (highlightedElement.parentMapping?.keyValues ?: emptyList()).size > 1

    return if (isInsertBeforeExistingSibling) {
      // insert right after the previous key-value of the same mapping, if there is one
      offsetAfterPreviousKeyValue(highlightedElement) ?: offsetAfterKeyValueAndComma(nodeToInsertTo)
    }
    else {
      offsetAfterKeyValueAndComma(nodeToInsertTo)
    }
  }

  private fun offsetAfterPreviousKeyValue(element: YAMLKeyValue): Int? = PsiTreeUtil.findSiblingBackward(element,
                                                                                                         YAMLElementTypes.KEY_VALUE_PAIR,
                                                                                                         true,
                                                                                                         null)?.endOffset

  /**
   * For a key "paths" ending at offset 15, this returns 16, just past the colon that follows the
   * key; a key-value without a key throws here.
   */
  private fun offsetAfterKeyValueAndComma(element: YAMLKeyValue): Int =
    element.key!!.endOffset + 1 // +1 to skip the character right after the key

  private fun convertJsonToYaml(jsonTemplate: String): String? {
    // Any parse or write exception is caught, so malformed JSON gives null instead of propagating.
    val result = runCatching {
      val jsonTree = jsonReader.readTree(jsonTemplate)
      val yamlTree = yamlWriter.writeValueAsString(jsonTree)
      removeEmptyYamlObjectsIfAny(yamlTree)
    }
    result.exceptionOrNull()?.let {
      Logger.getInstance(SwYamlTemplateLanguageAdapter::class.java).warn("Error during template conversion", it)
    }
    return result.getOrNull()
  }

  /**
   * For example "items: {}" becomes "items: " and only trailing spaces at the very end of the text
   * are trimmed.
   */
  private fun removeEmptyYamlObjectsIfAny(yamlTemplate: String): String =
    // assume that any `{}` in yaml represents empty object
    // so just remove them to generate proper template
    yamlTemplate
      .replace("{}", "")
      .trimEnd(' ')
}

/**
 * Document-start markers are turned off and quoting is kept to a minimum, so the output can be
 * placed inside an existing document.
 */
private val yamlWriter = ObjectMapper(
  YAMLFactory.builder()
    .disable(YAMLGenerator.Feature.WRITE_DOC_START_MARKER) // produce valid yaml without leading '---'
    .enable(YAMLGenerator.Feature.MINIMIZE_QUOTES) // do not put quotes for values without extra symbols
    .build()
)
  .writerWithDefaultPrettyPrinter()
/**
 * Parses the template as plain JSON before it is re-serialised as YAML.
 */
private val jsonReader = ObjectMapper(JsonFactory())
