/*
 * Declares a deprecated extension point through which plugins turn a text range of a PSI file into
 * a chat code description, or null when they return none.
 */
package com.intellij.ml.llm.core.chat.context

import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.util.TextRange
import com.intellij.psi.PsiFile

@Deprecated(message = "It is used only for compatibility with already release products, use [CodeContextProvider] instead")
interface ChatCodeContextProvider {
  companion object {
    /**
     * Implementations are found by this registered extension point name.
     */
    val EP_NAME =
      ExtensionPointName<ChatCodeContextProvider>("com.intellij.chatCodeContextProvider")
  }
  /**
   * Collects the code from the given range inside the file.
   */
  suspend fun collectCodeFromRange(project: Project, file: PsiFile, range: TextRange): ChatCodeDescription?
}
