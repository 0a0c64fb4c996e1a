package com.intellij.uml.export

import com.intellij.diagram.DiagramElementManager

/**
 * Formatter for node item groups (fields, methods, and properties) in PlantUML format.
 * Writes formatted groups to [appendable].
 */
internal class PlantumlExporterAppendUmlLikeContainerClosure(
  private val appendable: Appendable,
  private val elementManager: DiagramElementManager<Any>,
  private val element: Any,
) : (List<Any?>) -> CharSequence {

  override fun invoke(group: List<Any?>): CharSequence {
    // Separators are written by joinTo between items, while each item adds its own two-space
    // indent before its text.
    group.joinTo(
      buffer = appendable,
      separator = "\n",
      transform = { item ->
        // Each item is indented and written directly to the appendable
        with(PlantumlExporter) {
          appendable.append("  ").appendUmlNodeItem(
            elementManager,
            element,
            item
          )
        }
        ""
      }
    )
    // Output already went to appendable, so an empty result keeps joinTo from adding anything.
    return ""
  }
}
