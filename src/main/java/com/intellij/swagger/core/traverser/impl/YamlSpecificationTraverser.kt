/*
 * Adapts the traverser contract to YAML PSI. Mappings play the part of JSON objects, sequences the
 * part of arrays, and key-values the part of properties. The walk starts at the first document's
 * top-level value, goes down through mappings and sequences, and goes up through parents while
 * skipping sequence wrappers. getNameOr and getFullElementPath give scalar text and slash-joined
 * key paths for the same shared code.
 */
package com.intellij.swagger.core.traverser.impl

import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.parents
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.specification.wrapToLeafElement
import com.intellij.swagger.core.traverser.SpecificationTraverser
import org.jetbrains.yaml.YAMLUtil
import org.jetbrains.yaml.psi.YAMLFile
import org.jetbrains.yaml.psi.YAMLKeyValue
import org.jetbrains.yaml.psi.YAMLMapping
import org.jetbrains.yaml.psi.YAMLPsiElement
import org.jetbrains.yaml.psi.YAMLScalar
import org.jetbrains.yaml.psi.YAMLSequence
import org.jetbrains.yaml.psi.YAMLSequenceItem
import org.jetbrains.yaml.psi.YAMLValue

class YamlSpecificationTraverser : SpecificationTraverser() {

  override fun getValueIfKeyValue(node: PsiElement?): PsiElement? {
    return (node as? YAMLKeyValue)?.value ?: node
  }

  override fun getChildValueByKeyName(node: PsiElement?, name: String): PsiElement? {
    // Returns the matching YAMLKeyValue, not its value.
    return (node as? YAMLMapping)?.keyValues?.firstOrNull { it.name == name }
  }

  override fun getValuesAsSequenceFrom(node: PsiElement?): Sequence<PsiElement> =
    when (node) {
      is YAMLMapping -> node.keyValues.asSequence()
      is YAMLSequence -> node.items.asSequence().mapNotNull { it.value }
      is YAMLScalar -> sequenceOf(node)
      is YAMLKeyValue -> getValuesAsSequenceFrom(node.value)
      else -> emptySequence()
    }

  /**
   * Only the first document of a multi-document file is used.
   */
  override fun getTopLevelValueOf(psiFile: PsiFile?): YAMLValue? = (psiFile as? YAMLFile)?.documents?.firstOrNull()?.topLevelValue

  override fun getNameOr(node: PsiElement?, value: String?): SwLeafElement<String> {
    return when (node) {
      is YAMLScalar -> node.textValue.wrapToLeafElement(node)
      else -> super.getNameOr(node, value)
    }
  }

  override fun getFullElementPath(node: PsiElement?): String? {
    if (node !is YAMLPsiElement) return null
    // Each key part from the root has its bracketed indices removed, so the path for "url" under
    // the list "servers" is "servers/url".
    return YAMLUtil.getConfigFullNameParts(node).joinToString("/") { it.replace("\\[.*]".toRegex(), "") }
  }

  /**
   * Sequence and item wrappers are skipped, so a mapping inside a list reports the enclosing
   * key-value or mapping as its parent.
   */
  override fun getParent(node: PsiElement?): PsiElement? = node?.parents(false)?.filterNot { it is YAMLSequence || it is YAMLSequenceItem }?.firstOrNull()

}
