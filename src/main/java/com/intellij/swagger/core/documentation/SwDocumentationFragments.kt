package com.intellij.swagger.core.documentation

import com.intellij.json.psi.JsonProperty
import com.intellij.openapi.util.text.StringUtil
import org.jetbrains.yaml.psi.YAMLKeyValue

/**
 * The key with its value as a standalone YAML text: the lines after the first lose the indentation
 * the key has in its file, so the fragment parses on its own.
 */
fun YAMLKeyValue.yamlDocumentationFragment(): String = unindentFragment(text, columnInFile())

/**
 * The property with its value as a standalone JSON text, wrapped in an object so it parses on its own.
 */
fun JsonProperty.jsonDocumentationFragment(): String = "{\n  " + unindentFragment(text, columnInFile()).replace("\n", "\n  ") + "\n}"

private fun com.intellij.psi.PsiElement.columnInFile(): Int {
  val fileText = containingFile?.text ?: return 0
  val offset = textRange.startOffset
  return offset - (StringUtil.lastIndexOf(fileText, '\n', 0, offset) + 1)
}

private fun unindentFragment(text: String, indent: Int): String =
  text.lines().mapIndexed { index, line ->
    if (index == 0) line else line.drop(line.takeWhile { it == ' ' }.length.coerceAtMost(indent))
  }.joinToString("\n")
