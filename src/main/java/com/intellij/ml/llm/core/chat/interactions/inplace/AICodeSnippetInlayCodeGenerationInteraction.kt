package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.ml.llm.core.chat.ui.editor.AIInplaceGeneratedCodeSnippet
import com.intellij.ml.llm.core.chat.ui.inlays.AIEditorDecoratedPane
import com.intellij.openapi.editor.ComponentInlayRenderer
import com.intellij.openapi.editor.Inlay

/**
 * The snippet is reached through the renderer's decorated pane, which wraps the
 * AIInplaceGeneratedCodeSnippet component.
 */
internal val Inlay<ComponentInlayRenderer<AIEditorDecoratedPane<AIInplaceGeneratedCodeSnippet>>>.codeSnippet: AIInplaceGeneratedCodeSnippet
  get() = this.renderer.component.component
