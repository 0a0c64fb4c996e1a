/*
 * Builds a text context from PSI elements as a lazily expanded tree: a root holds one node per
 * file, and each node expands into text pieces and further expandable elements through the
 * supplied expander callback. insert walks down from the nearest known ancestor of an element,
 * expanding each node on the way, and records every expandable child in a lookup map. Each dynamic
 * node caches its joined text and token count, and expanding a node drops the caches up the chain
 * of parents. The traversal and text accessors read that tree, ordering file nodes by file name.
 */
package com.intellij.ml.llm.completion.inline

import com.intellij.ml.llm.core.tokenizer.Tokenizer
import com.intellij.openapi.util.Key
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.util.contexts
import com.intellij.psi.util.isAncestor
import com.intellij.util.containers.JBTreeTraverser
import com.intellij.util.text.CharArrayUtil
import com.intellij.util.text.ImmutableCharSequence

class ContextBuilder(private val tokenizer: Tokenizer, private val expander: (PsiElement, ExpansionBuilderEx) -> Unit) {
  /**
   * Sink handed to the expander: text is grouped by attributes, and elements become collapsed
   * placeholders that can be expanded later.
   */
  interface ExpansionBuilderEx {
    fun add(text: CharSequence, attributes: Map<Key<*>, Any?>)
    fun add(element: PsiElement, placeholder: CharSequence)
    fun getTokenCount(): Int
    fun getAddedElements(): Sequence<PsiElement>
    fun clear()
  }

  sealed class ContextNode {
    abstract val text: ImmutableCharSequence
    abstract val tokenCount: Int
    abstract val attributes: Map<Key<*>, Any?>
    abstract val isLeaf: Boolean
    abstract val psiElement: PsiElement?

    class Text(text: CharSequence,
               override val tokenCount: Int,
               override val attributes: Map<Key<*>, Any?>) : ContextNode() {
      override val text: ImmutableCharSequence = CharArrayUtil.createImmutableCharSequence(text)

      override val isLeaf: Boolean get() = true
      override val psiElement: PsiElement? get() = null
    }

    /**
     * The root's children are only the file nodes added by insert.
     */
    class Root : Dynamic() {
      private val childrenImpl = ArrayList<ContextNode>()

      override val children: List<ContextNode> get() = childrenImpl
      override val psiElement: PsiElement? get() = null

      fun addChild(child: ContextNode) {
        childrenImpl.add(child)
        invalidate()
      }
    }

    /**
     * Its children stay null until expand is called once; a second call fails the assertion when
     * assertions are enabled.
     */
    class Expandable(val parent: Dynamic, override val psiElement: PsiElement, val placeholder: Text) : Dynamic() {
      val isExpanded get() = currentChildren != null
      private var currentChildren: List<ContextNode>? = null

      override val children get() = currentChildren ?: emptyList()

      fun expand(children: List<ContextNode>) {
        assert(!isExpanded) { "already expanded" }
        currentChildren = children
        invalidate()
      }

      // Until expanded with some content, the node is represented by its placeholder
      override fun computeText() = if (!isExpanded || children.isEmpty()) placeholder else super.computeText()

      // A dropped cache also invalidates the cached text of every ancestor
      override fun invalidate(): Boolean {
        return if (super.invalidate()) {
          parent.invalidate()
          true
        } else false
      }
    }

    sealed class Dynamic : ContextNode() {
      abstract val children: List<ContextNode>

      private var textCache: Text? = null

      /**
       * The token count is the sum of the children's counts, not a recount of the joined text.
       */
      override val text get() = getOrComputeText().text
      override val tokenCount get() = getOrComputeText().tokenCount
      override val attributes: Map<Key<*>, Any?> get() = emptyMap()
      override val isLeaf get() = children.isEmpty()

      /**
       * The cache stays set until invalidate is called, so text and tokenCount share one
       * computation.
       */
      private fun getOrComputeText() = textCache ?: computeText().also {
        textCache = it
      }

      protected open fun computeText(): Text {
        val text = children.fold(emptyStr, { acc, n -> acc.concat(n.text) })
        val count = children.fold(0, { acc, n -> acc + n.tokenCount })
        return Text(text, count, emptyMap())
      }

      /**
       * Returns whether a cache was dropped, so Expandable stops walking upward at an uncached
       * node: a parent fills its cache by reading each child's text, which caches the child too.
       */
      internal open fun invalidate(): Boolean {
        if (textCache == null) return false
        textCache = null
        return true
      }
    }
  }

  private val root = ContextNode.Root()
  /**
   * Maps each element that has a node to that node; keys are files and every expandable child
   * produced by an expansion.
   */
  private val nodes = HashMap<PsiElement, ContextNode.Expandable>()

  fun insert(e: PsiElement?) {
    if (e == null) return
    // Takes the nearest node among e and its contexts, so a deeper node wins over its file node.
    val node = e.contexts(true).mapNotNull { nodes[it] }.firstOrNull()
    if (node == null) {
      val file = e.containingFile ?: return
      // A file node with an empty placeholder; it is registered and attached only if expansion
      // gave it children, so files that expand to nothing leave no trace.
      val fNode = ContextNode.Expandable(root, file, createTextNode(emptyStr, emptyMap()))
      expand(fNode, e)
      if (fNode.children.isNotEmpty()) {
        nodes[fNode.psiElement] = fNode
        root.addChild(fNode)
      }
    }
    else {
      expand(node, e)
    }
  }

  private fun expand(node: ContextNode.Expandable, e: PsiElement) {
    expandNode(node)
    if (e != node.psiElement) {
      // Text nodes have no element, so only expandable children can match; the search descends one
      // level per call until e's own node is reached or no child contains e.
      val nextNode = node.children.firstOrNull { it.psiElement?.isAncestor(e, strict = false) == true } as ContextNode.Expandable?
      if (nextNode != null) expand(nextNode, e)
    }
  }

  private fun expandNode(node: ContextNode.Expandable) {
    if (node.isExpanded) return
    val children = expansion(node)
    node.expand(children)
    for (child in children) {
      if (child is ContextNode.Expandable) {
        nodes[child.psiElement] = child
      }
    }
  }

  private fun expansion(node: ContextNode.Expandable): List<ContextNode> {
    // Example: add "a" and "b" with A, "c" with B, then element X with "..." gives Text("ab", A),
    // Text("c", B) and a collapsed X whose placeholder carries B; the attributes then reset to
    // empty.
    val builder = object : ExpansionBuilderEx {
      private val children = ArrayList<ContextNode>()
      private var buffer = emptyStr
      private var currentAttributes: Map<Key<*>, Any?> = emptyMap()

      override fun add(text: CharSequence, attributes: Map<Key<*>, Any?>) {
        if (attributes != currentAttributes) {
          flush()
          currentAttributes = attributes
        }
        buffer = buffer.concat(text)
      }

      override fun add(element: PsiElement, placeholder: CharSequence) {
        flush()
        children.add(ContextNode.Expandable(node, element, createTextNode(placeholder, currentAttributes)))
        currentAttributes = emptyMap()
      }

      private fun flush() {
        if (buffer.isNotEmpty()) {
          children.add(createTextNode(buffer, currentAttributes))
          buffer = emptyStr
        }
      }

      // Reading result flushes the buffer, so pending text is counted too.
      override fun getTokenCount() = result.fold(0) { acc, n -> acc + n.tokenCount }

      // Flushing first means buffered text is dropped along with the children.
      override fun clear() {
        flush()
        children.clear()
      }

      override fun getAddedElements(): Sequence<PsiElement> {
        return children.asSequence().mapNotNull { it.psiElement }
      }

      val result: List<ContextNode>
        get() {
          flush()
          return children
        }
    }
    expander(node.psiElement, builder)
    return builder.result
  }

  /**
   * Tokens are counted once here, when the node is created.
   */
  private fun createTextNode(placeholder: CharSequence, attributes: Map<Key<*>, Any?>) =
    ContextNode.Text(placeholder, tokenizer.count(placeholder.toString()), attributes)

  fun traverse(e: PsiElement): JBTreeTraverser<ContextNode> = traverser().withRoot(nodes[e])

  /**
   * Roots are the file nodes, ordered by file name.
   */
  fun traverse(): JBTreeTraverser<ContextNode> = traverser().withRoots(sortedChildren().toList())

  private fun traverser(): JBTreeTraverser<ContextNode> {
    return JBTreeTraverser.from<ContextNode> { node ->
      (node as? ContextNode.Dynamic)?.children ?: emptyList()
    }
  }

  fun getFiles() = sortedChildren().mapNotNull { asFile(it) }

  /**
   * Uses the root's insertion order, unlike the filtered variant below, which sorts by file name.
   */
  fun getText(): CharSequence = root.text

  fun getText(filter: (PsiElement) -> Boolean): CharSequence {
    return sortedChildren()
      .filter { it is ContextNode.Expandable && filter(it.psiElement) }
      .fold(emptyStr, { acc, n -> acc.concat(n.text) })
  }

  fun getTokenCount() = root.tokenCount

  /**
   * Nodes without a file sort by a null name, which orders them first.
   */
  private fun sortedChildren() = root.children.asSequence().sortedBy { asFile(it)?.name }

  private fun asFile(node: ContextNode) = node.psiElement as? PsiFile

  companion object {
    val emptyStr: ImmutableCharSequence = CharArrayUtil.createImmutableCharSequence("")
  }
}
