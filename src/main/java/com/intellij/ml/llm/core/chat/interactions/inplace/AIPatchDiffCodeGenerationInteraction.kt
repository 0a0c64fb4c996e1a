/*
 * Sets up diff-based in-place code generation so that the model's answer is read as a
 * unified-format patch. The answer is applied with an AIPatchResponseApplier built from the
 * initial text. The hint tells the model to reply with nothing but such a patch.
 */
package com.intellij.ml.llm.core.chat.interactions.inplace

import com.intellij.ml.llm.core.chat.session.ChatSession
import com.intellij.ml.llm.core.diff.AIPatchResponseApplier
import com.intellij.ml.llm.core.diff.AIResponseApplier
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.project.Project

class AIPatchDiffCodeGenerationInteraction(
  project: Project,
  editor: Editor,
  chat: ChatSession
) : AIDiffBasedCodeGenerationInteraction(project, editor, chat) {

  override fun createAIResponseApplier(initialText: CharSequence): AIResponseApplier = AIPatchResponseApplier(initialText)

  override val codeGenerationHint: String = CODE_GENERATION_HINT

  companion object {
    /**
     * Demands that the whole answer be one complete patch with no prose and no elided code, and
     * shows a sample with one hunk under ---/+++ headers.
     */
    private val CODE_GENERATION_HINT =
      """*The answer should only contain a valid unified format patch for original code without any additional text before or after code snippet, description, or commentary. Don't omit code and don't use \"...\" to skip any code pieces.*

The sample of a patch:
```
--- original
+++ modified
@@ -1,2 +1,2 @@
unmodified      
-removed
+added
```"""
  }
}
