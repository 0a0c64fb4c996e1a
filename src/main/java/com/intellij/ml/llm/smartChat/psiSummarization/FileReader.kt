/*
 * Pluggable strategy that reads a virtual file into a read result.
 */
package com.intellij.ml.llm.smartChat.psiSummarization

import com.intellij.openapi.vfs.VirtualFile

interface FileReader {
  suspend fun readFile(virtualFile: VirtualFile): AIAssistantReadResult
}
