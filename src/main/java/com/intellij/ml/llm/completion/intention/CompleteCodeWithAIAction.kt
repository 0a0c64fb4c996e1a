/*
 * Defines an editor action that runs the platform's inline-completion call handler and is marked
 * as an action for the hint manager to ignore.
 */
package com.intellij.ml.llm.completion.intention

import com.intellij.codeInsight.hint.HintManagerImpl
import com.intellij.codeInsight.inline.completion.CallInlineCompletionAction
import com.intellij.openapi.editor.actionSystem.EditorAction

class CompleteCodeWithAIAction : EditorAction(CallInlineCompletionAction.CallInlineCompletionHandler()), HintManagerImpl.ActionToIgnore {
    companion object {
        /**
         * Action ID string; any lookup by this ID breaks if it changes.
         */
        const val ACTION_ID : String = "AIAssistant.Editor.CompleteCodeWithAI"
    }
}
