package com.intellij.ml.llm.core.codeGeneration

import com.intellij.ml.llm.core.chat.ui.editor.AICodeGenerationPrompt
import com.intellij.ml.llm.core.chat.ui.inlays.AiEditorBasePane
import com.intellij.openapi.editor.ComponentInlayRenderer
import com.intellij.openapi.editor.Inlay

/**
 * Unwraps the prompt from the pane the inlay renderer holds, through two component levels.
 */
val Inlay<ComponentInlayRenderer<AiEditorBasePane<AICodeGenerationPrompt>>>.prompt: AICodeGenerationPrompt
    get() {
        return renderer.component.component
    }
