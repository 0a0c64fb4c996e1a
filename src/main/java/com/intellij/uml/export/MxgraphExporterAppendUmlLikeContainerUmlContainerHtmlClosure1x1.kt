package com.intellij.uml.export

import com.intellij.diagram.DiagramElementManager

/**
 * Formatter for human-readable content rendered group in mxgraph cell.
 */
internal class MxgraphExporterAppendUmlLikeContainerUmlContainerHtmlClosure1x1(
  private val builder: StringBuilder,
  private val elementManager: DiagramElementManager<Any>,
  private val element: Any
) : (List<Any?>) -> CharSequence {

  override fun invoke(group: List<Any?>): CharSequence {
    // Each group becomes one paragraph, items split by line breaks; an empty group still writes an
    // empty paragraph.
    group.joinTo(
      buffer = builder,
      separator = "<br/>",
      prefix = "<p style=\"margin:0 0 0 4px;line-height:1.6;\">",
      postfix = "</p>",
      transform = { item ->
        // Items are written directly to the builder
        MxgraphExporter.appendUmlNodeItem(builder, elementManager, element, item)
        ""
      }
    )
    return ""  // Avoids using the joinTo result from string builder
  }
}
