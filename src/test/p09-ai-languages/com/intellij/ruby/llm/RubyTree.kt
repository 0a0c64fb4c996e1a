/*
 * Builds fake Ruby PSI trees for tests that run without a parser. node creates a proxy of a given
 * element type over its parts, turns strings into leaves, and records parent, children and text in
 * shared maps. root then walks the finished tree once to give every element its start offset.
 * Every tree question a proxy answers, such as range, siblings or parent, is read from those maps.
 * Nodes must therefore be built bottom-up, and root called before any range is asked for.
 */
package com.intellij.ruby.llm

import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiComment
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiElementVisitor
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiReference
import org.jetbrains.plugins.ruby.ruby.lang.RubyLanguage
import java.lang.reflect.Proxy

/**
 * No Ruby parser runs here: a Ruby tree of the Ruby plug-in's element types is put together by hand
 * inside [file], whose text it covers from [offset]; strings are leaves ("#" ones comments).
 */
class RubyTree(private val file: PsiFile, private val offset: Int = 0) {
  /**
   * Child to parent; the root has no entry and reports the file as its parent.
   */
  private val parents = HashMap<PsiElement, PsiElement>()
  private val children = HashMap<PsiElement, List<PsiElement>>()
  /**
   * Filled only by place, so asking for a range before root runs fails with a missing key.
   */
  private val starts = HashMap<PsiElement, Int>()
  private val texts = HashMap<PsiElement, String>()

  fun <T : PsiElement> node(type: Class<T>, vararg parts: Any, answers: Map<String, Any?> = emptyMap()): T {
    // Strings become leaves; any other part must already be an element of this tree, since its
    // text is looked up in texts.
    val kids = parts.map { if (it is String) leaf(it) else it as PsiElement }
    val node = proxy(type, answers)
    children[node] = kids
    kids.forEach { parents[it] = node }
    // A node's text is fixed here from its children's texts, so children must exist before the
    // node.
    texts[node] = kids.joinToString("") { texts.getValue(it) }
    return node
  }

  /** Places [root] at the tree's offset in the file, giving every element its range. */
  fun <T : PsiElement> root(root: T): T = root.also { place(it, offset) }

  /**
   * Depth-first: each child starts where the previous child's text ended, so a body after "class
   * Cart\n  " starts 13 past the class start.
   */
  private fun place(element: PsiElement, start: Int) {
    starts[element] = start
    var at = start
    for (kid in children[element].orEmpty()) {
      place(kid, at)
      at += texts.getValue(kid).length
    }
  }

  /**
   * Leaves starting with "#" are PsiComment proxies, so code that tells comments apart by type
   * sees them.
   */
  private fun leaf(text: String): PsiElement =
    proxy(if (text.startsWith("#")) PsiComment::class.java else PsiElement::class.java, emptyMap()).also { texts[it] = text }

  private fun <T> proxy(type: Class<T>, answers: Map<String, Any?>): T {
    return type.cast(Proxy.newProxyInstance(javaClass.classLoader, arrayOf(type)) { proxy, method, args ->
      val self = proxy as PsiElement
      // Lazy, so siblings are looked up only for sibling questions; an element without a parent
      // has none, and both neighbours are null.
      val siblings by lazy { parents[self]?.let { children.getValue(it) }.orEmpty() }
      // Entries of answers are checked first and override every built-in reply. An unknown method
      // returns false for a primitive boolean return type, since a proxy cannot return null there,
      // and null otherwise.
      when (method.name) {
        in answers -> answers[method.name]
        "equals" -> proxy === args[0]
        "hashCode" -> System.identityHashCode(proxy)
        "toString" -> type.simpleName + ":" + texts[self]
        "getText" -> texts[self]
        "getTextLength" -> texts.getValue(self).length
        "getTextRange" -> TextRange.from(starts.getValue(self), texts.getValue(self).length)
        "getTextOffset" -> starts.getValue(self)
        "getParent", "getContext" -> parents[self] ?: file
        "getFirstChild" -> children[self]?.firstOrNull()
        "getLastChild" -> children[self]?.lastOrNull()
        "getChildren" -> children[self].orEmpty().toTypedArray()
        "getNextSibling" -> siblings.getOrNull(siblings.indexOf(self) + 1)
        "getPrevSibling" -> siblings.getOrNull(siblings.indexOf(self) - 1)
        "getContainingFile" -> file
        "getProject" -> file.project
        "getManager" -> file.manager
        "getLanguage" -> RubyLanguage.INSTANCE
        "isValid", "isPhysical" -> true
        "getReferences" -> arrayOf<PsiReference>()
        "accept" -> (args[0] as PsiElementVisitor).visitElement(self)
        "acceptChildren" -> children[self].orEmpty().forEach { it.accept(args[0] as PsiElementVisitor) }
        else -> if (method.returnType == java.lang.Boolean.TYPE) false else null
      }
    })
  }
}
