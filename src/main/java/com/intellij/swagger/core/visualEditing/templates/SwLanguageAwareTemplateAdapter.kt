package com.intellij.swagger.core.visualEditing.templates

import com.intellij.codeInsight.template.impl.ConstantNode
import com.intellij.codeInsight.template.impl.TemplateImpl
import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiNamedElement
import com.intellij.swagger.core.visualEditing.SwGenerationRelativePosition
import com.intellij.swagger.core.visualEditing.SwGutterActionData
import org.jetbrains.yaml.psi.YAMLKeyValue

/**
 * Turns a language agnostic template (JSON text with VAR_n placeholders) into a live template for the language of
 * [highlightedElement], the element whose gutter action was clicked.
 */
abstract class SwLanguageAwareTemplateAdapter<E : PsiElement, S : SwTemplateInsertionStrategy>(val highlightedElement: E) {

  abstract fun chooseInsertionStrategy(relativePosition: SwGenerationRelativePosition): S?

  abstract fun formatTemplateText(templateText: String, insertionStrategy: S): String?

  /**
   * The offset to insert at and the live template to start there, or null when the element gives no place or the text
   * can't be formatted. Each VAR_n of the text becomes a template variable with the template data's default value.
   */
  fun createLiveTemplateWithVariables(actionData: SwGutterActionData, project: Project): Pair<Int, TemplateImpl>? {
    val insertionStrategy = chooseInsertionStrategy(actionData.relativePosition) ?: return null
    val templateData = actionData.templateData
    val text = formatTemplateText(templateData.getTemplateText(actionData.specificationType), insertionStrategy) ?: return null

    val template = TemplateImpl("", "OpenAPI")
    template.string = text
    templateData.variableDefaults.forEachIndexed { index, defaultValue ->
      val name = "VAR_${index + 1}"
      if (text.contains("$$name$")) {
        template.addVariable(name, ConstantNode(defaultValue), ConstantNode(defaultValue), true)
      }
    }
    return insertionStrategy.templateStartOffset to template
  }
}

/**
 * The adapter for the element's language: JSON properties and YAML key-values have one.
 */
fun createTargetLanguageTemplateAdapter(element: PsiNamedElement): SwLanguageAwareTemplateAdapter<*, *>? =
  when (element) {
    is JsonProperty -> SwJsonTemplateLanguageAdapter(element)
    is YAMLKeyValue -> SwYamlTemplateLanguageAdapter(element)
    else -> null
  }
