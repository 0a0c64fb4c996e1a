/*
 * Job completion handler that clears owner's JOB_KEY from the document; cause is ignored, so
 * success and failure are handled alike.
 */
package com.intellij.ml.llm.vcs

import com.intellij.openapi.editor.Document
import com.intellij.openapi.util.removeUserData

class LLMRewordCommitActionLaunchJobClosure2x1(
    private val document: Document,
    private val owner: LLMRewordCommitAction
) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        document.removeUserData(owner.JOB_KEY)
    }
}
