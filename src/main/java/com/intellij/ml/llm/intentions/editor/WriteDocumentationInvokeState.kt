package com.intellij.ml.llm.intentions.editor

/**
 * Where a documentation generation was started from; logged with the generation statistics.
 */
enum class WriteDocumentationInvokeState {
  INTENTION,
  INLAY_BUTTON,
}
