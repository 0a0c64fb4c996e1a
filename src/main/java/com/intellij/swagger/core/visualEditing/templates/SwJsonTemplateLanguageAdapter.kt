/*
 * Decides where and in what shape a JSON snippet is inserted when a new node is generated relative
 * to a highlighted JSON property. chooseInsertionStrategy picks the target property, then derives
 * the comma, bracket and brace needs and the start offset into a JsonStrategy. formatTemplateText
 * then uses those flags to wrap the template text. Both steps need the same strategy, so the text
 * shape matches the spot where it lands.
 */
package com.intellij.swagger.core.visualEditing.templates

import com.intellij.json.JsonElementTypes
import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.refactoring.suggested.endOffset
import com.intellij.refactoring.suggested.startOffset
import com.intellij.swagger.core.visualEditing.SwGenerationRelativePosition

class SwJsonTemplateLanguageAdapter(element: JsonProperty) :
  SwLanguageAwareTemplateAdapter<JsonProperty, SwJsonTemplateLanguageAdapter.JsonStrategy>(element) {

  override fun chooseInsertionStrategy(relativePosition: SwGenerationRelativePosition): JsonStrategy {
    val nodeToInsertTo = chooseNodeToInsertTo(relativePosition)

    val addCommaAfter = needsCommaAfter(relativePosition, nodeToInsertTo)
    val addArrayBrackets = needsArrayBracketsAround(relativePosition, nodeToInsertTo)
    val addCurlyBraces = needsCurlyBracesAround(relativePosition, nodeToInsertTo)
    val templateInsertionOffset = offsetAfterPreviousSiblingOrParent(relativePosition, nodeToInsertTo)

    return JsonStrategy(
      addCommaAfter = addCommaAfter,
      addArrayBrackets = addArrayBrackets,
      addCurlyBraces = addCurlyBraces,
      templateStartOffset = templateInsertionOffset
    )
  }

  /**
   * A comma is needed when the new text lands before existing entries. For a sibling it is always
   * added. For a child it is added only when the target object or array already has members.
   * Example: a simple child added to "a": {"b": 1} goes right after "{", so a comma must separate
   * it from "b".
   */
  private fun needsCommaAfter(relativePosition: SwGenerationRelativePosition, nodeToInsertTo: JsonProperty): Boolean {
    if (relativePosition == SwGenerationRelativePosition.PREVIOUS_SIBLING) {
      return true
    }

    if (relativePosition == SwGenerationRelativePosition.SIMPLE_CHILD) {
      val propertyList = (nodeToInsertTo.value as? JsonObject)?.propertyList
      if (!propertyList.isNullOrEmpty()) {
        return true
      }
    }

    if (relativePosition == SwGenerationRelativePosition.COLLECTION_CHILD) {
      val valueList = (nodeToInsertTo.value as? JsonArray)?.valueList
      if (!valueList.isNullOrEmpty()) {
        return true
      }
    }
    return false
  }

  /**
   * Brackets are added only for a collection child whose value is not already an array, so the new
   * element starts a fresh array.
   */
  private fun needsArrayBracketsAround(relativePosition: SwGenerationRelativePosition, nodeToInsertTo: JsonProperty): Boolean {
    return relativePosition == SwGenerationRelativePosition.COLLECTION_CHILD && nodeToInsertTo.value !is JsonArray
  }

  /**
   * A collection child is always wrapped in braces as one array element. A simple child is wrapped
   * only when the value is not already an object whose braces can be reused.
   */
  private fun needsCurlyBracesAround(relativePosition: SwGenerationRelativePosition, nodeToInsertTo: JsonProperty): Boolean {
    return relativePosition == SwGenerationRelativePosition.SIMPLE_CHILD && nodeToInsertTo.value !is JsonObject
           || relativePosition == SwGenerationRelativePosition.COLLECTION_CHILD
  }

  /**
   * For a sibling inside an object with more than one property, the text goes after the property
   * before the highlighted one. Otherwise, or when no property comes before it, it goes just
   * inside the target's value or after its name.
   */
  private fun offsetAfterPreviousSiblingOrParent(relativePosition: SwGenerationRelativePosition, nodeToInsertTo: JsonProperty): Int {
    val isInsertBeforeExistingSibling = if (relativePosition == SwGenerationRelativePosition.PREVIOUS_SIBLING) {
      val parentObjectValues = PsiTreeUtil.getParentOfType(highlightedElement, JsonObject::class.java, true)?.propertyList.orEmpty()
      parentObjectValues.size > 1
    }
    else false

    return if (isInsertBeforeExistingSibling)
      highlightedElement.offsetAfterPreviousKeyValue() ?: nodeToInsertTo.offsetAfterKeyValueAndBrackets()
    else nodeToInsertTo.offsetAfterKeyValueAndBrackets()
  }

  private fun JsonProperty.offsetAfterPreviousKeyValue(): Int? =
    PsiTreeUtil.findSiblingBackward(this, JsonElementTypes.PROPERTY, true, null)?.endOffset?.let {
      it + 1
    }

  /**
   * Points just past the opening bracket or brace of the value. For other values it points one
   * past the end of the name element. Example: if the array value starts at offset 10, the result
   * is 11.
   */
  private fun JsonProperty.offsetAfterKeyValueAndBrackets(): Int =
    when (val propertyValueOrNull = this.value) {
      is JsonArray -> propertyValueOrNull.startOffset + 1
      is JsonObject -> propertyValueOrNull.startOffset + 1
      else -> this.nameElement.endOffset + 1
    }

  override fun formatTemplateText(templateText: String, insertionStrategy: JsonStrategy): String {
    return buildString {
      if (insertionStrategy.addArrayBrackets) {
        append("[")
      }

      val templateTextAsJsonObject = templateText.addTemplateVariableMarkers()
      // The template is treated as one object. Its braces are stripped only when the target
      // already supplies them, and only if "{" and "}" sit exactly at the ends. Example: {"k":
      // VAR_2} becomes "k": $VAR_2$.
      val effectiveTemplateText = if (insertionStrategy.addCurlyBraces) templateTextAsJsonObject else templateTextAsJsonObject.removePrefix("{").removeSuffix("}")
      append(effectiveTemplateText)

      if (insertionStrategy.addCommaAfter) {
        append(",\n")
      }
      if (insertionStrategy.addArrayBrackets) {
        append("]")
      }
    }
  }

  private fun chooseNodeToInsertTo(relativePosition: SwGenerationRelativePosition) = when (relativePosition) {
    // The !! requires that a property highlighted for sibling insertion sits inside another
    // property.
    SwGenerationRelativePosition.PREVIOUS_SIBLING -> PsiTreeUtil.getParentOfType(highlightedElement, JsonProperty::class.java, true)!!
    SwGenerationRelativePosition.SIMPLE_CHILD, SwGenerationRelativePosition.COLLECTION_CHILD -> highlightedElement
  }

  /**
   * Carries the flags from chooseInsertionStrategy. The base class receives the start offset and a
   * fixed true.
   */
  inner class JsonStrategy(
    val addCommaAfter: Boolean,
    val addArrayBrackets: Boolean,
    val addCurlyBraces: Boolean,
    templateStartOffset: Int
  ) : SwTemplateInsertionStrategy(templateStartOffset, true)
}
