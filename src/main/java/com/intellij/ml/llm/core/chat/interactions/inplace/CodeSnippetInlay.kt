package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.ml.llm.core.chat.ui.editor.AIInplaceGeneratedCodeSnippet
import com.intellij.ml.llm.core.chat.ui.inlays.AIEditorDecoratedPane
import com.intellij.openapi.editor.ComponentInlayRenderer
import com.intellij.openapi.editor.Inlay

/**
 * The inlay that shows a generated code snippet below the prompt's place in the editor.
 */
internal typealias CodeSnippetInlay = Inlay<ComponentInlayRenderer<AIEditorDecoratedPane<AIInplaceGeneratedCodeSnippet>>>
