/*
 * Provides the navigation bar for JavaScript and TypeScript files, backed by the structure view
 * model that the TypeScript structure view builder creates. Labels for non-file JS elements come
 * from the breadcrumbs provider. To find an element's parent in the bar, the code first collects
 * the element's PSI ancestors up to the file. It then searches the structure tree depth-first,
 * preferring children that lie on that ancestor chain, and returns the value of the node whose
 * child represents the element. Children of PSI-based tree nodes are read from their base
 * children.
 */
package com.intellij.lang.javascript.editor

import com.intellij.ide.navigationToolbar.StructureAwareNavBarModelExtension
import com.intellij.ide.structureView.StructureViewModel
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder
import com.intellij.ide.structureView.impl.common.PsiTreeElementBase
import com.intellij.ide.util.treeView.smartTree.TreeElement
import com.intellij.lang.Language
import com.intellij.lang.javascript.JSLanguageDialect
import com.intellij.lang.javascript.JavascriptLanguage
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.structureView.JSStructureViewElementBase
import com.intellij.lang.typescript.structureView.TypeScriptStructureViewBuilderFactory
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.util.text.StringUtil
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileSystemItem

class JSNavBarStructureViewModel : StructureAwareNavBarModelExtension() {
  /**
   * One provider instance is created per extension and reused for every label request.
   */
  private val myProvider = JSBreadcrumbsProvider()

  override fun getLanguage(): Language {
    return JavascriptLanguage.INSTANCE
  }

  override fun getPresentableText(element: Any): String? {
    // File and directory items get null here, like non-JS elements, so no custom label is produced
    // for them.
    if (element is JSElement && element !is PsiFileSystemItem) {
      val info = myProvider.getElementInfo(element as PsiElement)
      // An empty label is reported as null, the same as no label.
      return if (StringUtil.isEmpty(info)) null else info
    }
    return null
  }

  override fun findParentInModel(root: StructureViewTreeElement, psiElement: PsiElement): PsiElement? {
    // The walk stops at the first PsiFileSystemItem, so the file and its directories never enter
    // the set. An element with no parent gives an empty set, and the search then relies only on
    // the fallback pass.
    val parents = LinkedHashSet<PsiElement>()
    var parent = psiElement.getParent()
    while (parent != null && parent !is PsiFileSystemItem) {
      parents.add(parent)
      parent = parent.getParent()
    }

    return findParentInModelVisited(root, psiElement, parents)
  }

  private fun findParentInModelVisited(
    root: StructureViewTreeElement,
    psiElement: PsiElement,
    parents: Set<PsiElement>,
    visited: MutableSet<StructureViewTreeElement> = LinkedHashSet(),
  ): PsiElement? {
    // Tree elements that are not StructureViewTreeElement are dropped, so they are never matched
    // or searched.
    val children = childrenFromNodeAndProviders(root).filterIsInstance<StructureViewTreeElement>()

    // First descend into children lying on the PSI parent chain, then fall back to the rest
    for (child in children) {
      val value = child.value
      var parentContains = parents.contains(value)
      // A match means root is the parent. If root's value is not a PsiElement, this returns null
      // and the caller keeps searching its other children.
      if (value == psiElement) {
        return root.value as? PsiElement
      }
      // One JS structure node may stand for several PSI elements, so both the match and the
      // ancestor test use all of them.
      if (child is JSStructureViewElementBase) {
        val allElements = child.allElements
        if (allElements.contains(psiElement)) {
          return root.value as? PsiElement
        }
        parentContains = parentContains || allElements.any { parents.contains(it) }
      }

      // The visited set is shared by the whole recursion, so each node is searched at most once.
      if (parentContains && visited.add(child)) {
        val element = findParentInModelVisited(child, psiElement, parents, visited)
        if (element != null) {
          return element
        }
      }
    }

    // Fallback pass over the remaining children. For example, with children A (on the ancestor
    // chain) and B, the first loop searches A, and here visited.add(A) fails, so only B is
    // searched.
    for (child in children) {
      if (visited.add(child)) {
        val element = findParentInModelVisited(child, psiElement, parents, visited)
        if (element != null) {
          return element
        }
      }
    }

    return null
  }

  override fun createModel(file: PsiFile, editor: Editor?): StructureViewModel? {
    // If the TypeScript factory gives no builder, or one that is not tree-based, the result is
    // null and no model is created.
    val builder = (TypeScriptStructureViewBuilderFactory().getStructureViewBuilder(file) as? TreeBasedStructureViewBuilder)
    return builder?.createStructureViewModel(editor)
  }

  override fun isAcceptableLanguage(psiElement: PsiElement?): Boolean {
    // A null element or a null language is rejected.
    val language = psiElement?.getLanguage() ?: return false
    if (language is JSLanguageDialect) {
      val optionHolder = (language as JSLanguageDialect).getOptionHolder()
      // Only dialects whose option holder reports JavaScript or TypeScript are accepted; any other
      // language gives false.
      return optionHolder.isJavaScript() || optionHolder.isTypeScript
    }
    return false
  }

  override fun childrenFromNodeAndProviders(parent: StructureViewTreeElement): List<TreeElement> {
    // PSI-based nodes report exactly the children returned by getChildrenBase; all other nodes go
    // through the superclass lookup.
    if (parent is PsiTreeElementBase<*>) {
      val childrenBase = parent.getChildrenBase()
      return childrenBase.toList()
    }
    else {
      return super.childrenFromNodeAndProviders(parent)
    }
  }
}
