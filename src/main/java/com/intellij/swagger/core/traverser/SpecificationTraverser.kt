package com.intellij.swagger.core.traverser

import com.intellij.openapi.util.registry.Registry
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiNamedElement
import com.intellij.swagger.core.SwaggerBundle
import com.intellij.swagger.core.model.api.SwLeafElement
import com.intellij.swagger.core.model.specification.SwStringLeafElement
import com.intellij.swagger.core.model.specification.wrapToLeafElement
import com.intellij.swagger.core.reference.referenceValue
import com.intellij.swagger.core.reference.definitions.resolveDefinition

abstract class SpecificationTraverser {
  abstract fun getParent(node: PsiElement?): PsiElement?
  abstract fun getTopLevelValueOf(psiFile: PsiFile?): PsiElement?
  abstract fun getChildValueByKeyName(node: PsiElement?, name: String): PsiElement?
  abstract fun getValuesAsSequenceFrom(node: PsiElement?): Sequence<PsiElement>
  abstract fun getFullElementPath(node: PsiElement?): String?

  /**
   * If [node] is a KeyValue, return the RightHandExpression node.
   * Otherwise, return the given node
   */
  open fun getValueIfKeyValue(node: PsiElement?): PsiElement? = node

  /**
   * Find the tree node from a given path. The path may be absolute (relative to the top level node of the file) or relative.
   */
  fun findByPath(root: PsiElement?, vararg path: String?): PsiElement? {
    // A file has no path keys of its own, so the walk starts from its top-level value; any other
    // root is used as given.
    val rootNamedElement = if (root is PsiFile) getTopLevelValueOf(root) else root
    // Null path items are dropped, so an optional segment passed as null is skipped rather than
    // failing the lookup.
    return rootNamedElement.findByPathFromTreeNode(path.filterNotNull())
  }

  fun findByPathAndExpand(root: PsiElement?, vararg path: String?): Sequence<PsiElement> = getValuesAsSequenceFrom(findByPath(root, *path))

  fun findByPathAndGetContentText(root: PsiElement?, readValueName: Boolean, vararg path: String?): SwLeafElement<String> {
    val psiElement = findByPath(root, *path)
    val namedElement = if (readValueName) getValueIfKeyValue(psiElement) else psiElement
    return getNameOr(namedElement, null)
  }

  /**
   * Walks down [path] starting from this node, resolving references on the way.
   */
  private fun PsiElement?.findByPathFromTreeNode(path: List<String>): PsiElement? {
    // Resolution runs before each step, so a node that only holds a reference is walked through
    // its target definition.
    val effectiveNodeToTraverse = resolveRefOrContinue(this, path.firstOrNull())
    return when {
      // With no path left, the possibly resolved node is returned; a missing key anywhere earlier
      // yields null.
      path.isEmpty() -> effectiveNodeToTraverse
      else -> getChildValueByKeyName(getValueIfKeyValue(effectiveNodeToTraverse), path.first()).findByPathFromTreeNode(path.skipFirstItem())
    }
  }

  private fun List<String>.skipFirstItem(): List<String> = drop(1)

  /**
   * A named element gives its name, or the "not specified" message if that is null; otherwise
   * [value] is used, and a null result becomes the empty leaf.
   */
  open fun getNameOr(node: PsiElement?, value: String?): SwLeafElement<String> =
    when (node) {
      is PsiNamedElement -> node.name ?: SwaggerBundle.message("not.specified")
      else -> value
    }
      ?.let { stringValue -> stringValue.wrapToLeafElement(node) }
    ?: SwStringLeafElement.EMPTY


  /**
   * Replaces [node] with the definition its only child refers to, when that child is a reference
   * and the next path item is not `$ref` itself.
   */
  private fun resolveRefOrContinue(node: PsiElement?, pathItemOrNull: String?): PsiElement? {
    // Off by registry switch, paths are followed literally without crossing references.
    if (!Registry.`is`("openapi.traversal.resolve.enable")) return node
    // Asking for `$ref` itself must return the reference node, not its target; an empty path has
    // nothing to resolve.
    if (pathItemOrNull == null || pathItemOrNull == "\$ref") return node
    // Only a node with exactly one value is treated as a reference holder; zero or several values
    // leave the node unchanged.
    val theOnlyChild = getValuesAsSequenceFrom(node).singleOrNull()?.let { getValueIfKeyValue(it) }
    return if (theOnlyChild != null && theOnlyChild.isReferenceNode()) theOnlyChild.resolveDefinition() else node
  }

  private fun PsiElement.isReferenceNode(): Boolean = referenceValue.accepts(this)
}
