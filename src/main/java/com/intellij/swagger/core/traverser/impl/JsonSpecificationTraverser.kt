/*
 * Adapts the traverser contract to JSON PSI so shared specification code can walk a JSON document.
 * The walk starts at getTopLevelValueOf, goes down through objects and arrays with
 * getChildValueByKeyName and getValuesAsSequenceFrom, turns properties into their values with
 * getValueIfKeyValue, and goes back up with getParent. getNameOr wraps string and boolean literals
 * as leaf elements tied to their PSI node, and getFullElementPath builds a slash-separated key
 * path.
 */
package com.intellij.swagger.core.traverser.impl

import com.intellij.json.navigation.JsonQualifiedNameKind
import com.intellij.json.navigation.JsonQualifiedNameProvider
import com.intellij.json.psi.JsonArray
import com.intellij.json.psi.JsonBooleanLiteral
import com.intellij.json.psi.JsonFile
import com.intellij.json.psi.JsonObject
import com.intellij.json.psi.JsonProperty
import com.intellij.json.psi.JsonStringLiteral
import com.intellij.json.psi.JsonValue
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.parents
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.specification.wrapToLeafElement
import com.intellij.swagger.core.traverser.SpecificationTraverser

class JsonSpecificationTraverser : SpecificationTraverser() {

  override fun getValueIfKeyValue(node: PsiElement?): PsiElement? {
    // A property with no value, or any non-property node, is returned unchanged.
    return (node as? JsonProperty)?.value ?: node
  }

  override fun getChildValueByKeyName(node: PsiElement?, name: String): PsiElement? {
    // Returns the matching JsonProperty itself, not its value, so callers can still reach the key.
    return (node as? JsonObject)?.propertyList?.firstOrNull { it.name == name }
  }

  override fun getValuesAsSequenceFrom(node: PsiElement?): Sequence<PsiElement> =
    when (node) {
      is JsonObject -> node.propertyList.asSequence()
      is JsonArray -> node.valueList.asSequence()
      is JsonProperty -> getValuesAsSequenceFrom(node.value)
      is JsonStringLiteral -> sequenceOf(node)
      else -> emptySequence()
    }

  override fun getTopLevelValueOf(psiFile: PsiFile?): JsonValue? = (psiFile as? JsonFile)?.topLevelValue

  override fun getNameOr(node: PsiElement?, value: String?): SwLeafElement<String> {
    node ?: return super.getNameOr(node, value)
    val name = when (node) {
      is JsonStringLiteral -> node.value
      is JsonBooleanLiteral -> node.value.toString()
      else -> return super.getNameOr(node, value)
    }
    // Quotes that are still around the literal are removed.
    return StringUtil.unquoteString(name).wrapToLeafElement(node)
  }

  override fun getFullElementPath(node: PsiElement?): String? {
    node ?: return null
    // A null qualified name becomes an empty path. Bracketed indices are removed and dots become
    // slashes, so "servers[0].url" gives "servers/url".
    return JsonQualifiedNameProvider.generateQualifiedName(node, JsonQualifiedNameKind.Qualified)
      .orEmpty()
      .replace("\\[.*]".toRegex(), "")
      .split(".")
      .joinToString("/")
  }

  /**
   * parents(false) skips the node itself, so this is the direct PSI parent.
   */
  override fun getParent(node: PsiElement?): PsiElement? = node?.parents(false)?.firstOrNull()

}
