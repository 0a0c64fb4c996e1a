package com.intellij.uml.export

import com.intellij.diagram.DiagramElementManager

/**
 * Formatter for node item groups (fields, methods, and properties) in Graphviz format.
 * Writes formatted groups to [appendable].
 */
internal class GraphvizExporterAppendUmlNodeItemsClosure(
  private val appendable: Appendable,
  private val elementManager: DiagramElementManager<Any>,
  private val element: Any,
) : (List<Any?>) -> CharSequence {

  /**
   * Items append themselves during transform, so the empty strings joinTo receives add nothing
   * between separator and postfix.
   */
  override fun invoke(group: List<Any?>): CharSequence {
    // Graphviz \l ends a left-justified line; the trailing postfix also left-justifies the last
    // item.
    group.joinTo(
      buffer = appendable,
      separator = """\l${" "}""",
      postfix = """\l""",
      transform = { item ->
        // Items are written directly to the appendable
        GraphvizExporter.appendUmlNodeItem(appendable, elementManager, element, item)
        ""
      }
    )
    return ""  // Avoids using the joinTo result from string builder
  }
}
