/*
 * Adds test suites and tests to the structure view of JS and TypeScript test files. getChildren
 * gathers cached test file structures from every builder registered for the file. addChildren
 * walks each suite tree and turns the suites and tests inside the requested PSI element into nodes
 * with a test or test-group icon. filterChildren removes default children that are not PSI-backed
 * or that sit inside one of those test nodes.
 */
package com.intellij.javascript.testing

import com.intellij.icons.AllIcons
import com.intellij.ide.structureView.StructureViewExtension
import com.intellij.ide.structureView.StructureViewTreeElement
import com.intellij.javascript.testFramework.AbstractTestFileStructure
import com.intellij.javascript.testFramework.AbstractTestStructureElement
import com.intellij.javascript.testFramework.JsTestFileIndexingHandler
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.psi.JSElement
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.lang.javascript.structureView.JSStructureViewElement
import com.intellij.lang.javascript.structureView.SimpleItemPresentation
import com.intellij.lang.typescript.structureView.TypeScriptStructureViewElement
import com.intellij.openapi.editor.Editor
import com.intellij.psi.PsiElement
import com.intellij.psi.util.PsiTreeUtil

class JSTestStructureExtension : StructureViewExtension {

  override fun getCurrentEditorElement(editor: Editor?, parent: PsiElement?): Any? = null

  override fun getType() = JSElement::class.java

  override fun filterChildren(currentChildren: MutableCollection<StructureViewTreeElement>,
                              extensionChildren: List<StructureViewTreeElement>) {

    // With no test nodes, the default children stay untouched, including ones whose value is not a
    // PSI element.
    if (extensionChildren.isEmpty()) return

    val nestedElements = extensionChildren.mapNotNull { it.value as? PsiElement }

    // A default child is dropped when its value is not a PSI element, or when it is not itself a
    // test node but its element lies inside a test node's element; the false flag lets an element
    // count as its own ancestor.
    currentChildren.removeIf label@{ it ->
      (it.value !is PsiElement) || (!extensionChildren.contains(it) && nestedElements.any { e ->
        PsiTreeUtil.isAncestor(e, it.value as PsiElement, false)
      })
    }
  }

  override fun getChildren(element: PsiElement): Array<StructureViewTreeElement>? {
    val file = element.containingFile as? JSFile ?: return null
    // For non-test files, this returns null and contributes no children.
    if (!file.isTestFile) return null
    // Null or empty cached structures are skipped, and the top-level entries of the rest are
    // folded into one list.
    return JsTestFileIndexingHandler.getFileStructureBuildersForFile(file).asSequence()
      .mapNotNull { it.fetchCachedTestFileStructure(file) }
      .filter { !it.isEmpty() }
      .flatMap(AbstractTestFileStructure::getChildren)
      .fold(mutableListOf<StructureViewTreeElement>()) { acc, item -> addChildren(item, element, acc) }.toTypedArray()
  }

  @Suppress("UNCHECKED_CAST")
  private fun addChildren(child: AbstractTestStructureElement<*>,
                          element: PsiElement,
                          result: MutableList<StructureViewTreeElement>): MutableList<StructureViewTreeElement> {

    // A child without an enclosing element is skipped along with its whole subtree.
    val enclosingPsiElement = child.enclosingPsiElement ?: return result
    // When this child encloses the requested element, its own node is skipped and recursion looks
    // at its children; for example, asking for a describe block yields that block's tests.
    if (PsiTreeUtil.isAncestor(enclosingPsiElement, element, false)) {
      child.children.forEach { test -> addChildren(test, element, result) }
    }
    else if (PsiTreeUtil.isAncestor(element, enclosingPsiElement, false)) {
      // A child inside the requested element becomes a single node, and recursion stops there;
      // children with their own children get the group icon. Children that neither enclose the
      // element nor lie inside it are ignored.
      val presentation = SimpleItemPresentation(child.name, null, if (child.children.isNotEmpty()) AllIcons.Nodes.TestGroup else AllIcons.Nodes.Test)
      // TypeScript files get TypeScript view elements; all other files get plain JS ones.
      val testElement = if (DialectDetector.isTypeScript(element)) TypeScriptStructureViewElement(enclosingPsiElement, presentation)
      else JSStructureViewElement(enclosingPsiElement, presentation)
      result.add(testElement)
    }

    return result
  }
}
