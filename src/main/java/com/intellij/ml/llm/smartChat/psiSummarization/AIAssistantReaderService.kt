/*
 * Reads a project file or PSI element as text for the assistant and returns either contents with
 * the file URL and modification count, or an error. readFile hands off to the first registered
 * FileReader extension, or else to an inner reader. That reader works under a read lock on
 * Dispatchers.Default: it checks validity, size and binary type, returns files of at most 4000
 * characters whole, and otherwise summarizes them through a per-language LanguageSummaryProvider.
 * Summaries and raw text are both capped at 4000 characters, and the ContentsType records whether
 * text was summarized or truncated.
 */
package com.intellij.ml.llm.smartChat.psiSummarization

import com.intellij.lang.LanguageExtension
import com.intellij.ml.llm.core.chat.messages.impl.FunctionCallError
import com.intellij.ml.llm.smartChat.endpoints.ContentsType
import com.intellij.ml.llm.smartChat.endpoints.FileIsBinaryError
import com.intellij.ml.llm.smartChat.endpoints.FileIsTooLargeOrDirectoryError
import com.intellij.openapi.application.readAction
import com.intellij.openapi.components.Service
import com.intellij.openapi.editor.Document
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.fileTypes.FileTypeManager
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiDocumentManager
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.util.concurrency.annotations.RequiresBackgroundThread
import com.intellij.util.concurrency.annotations.RequiresReadLock
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

@Service(Service.Level.PROJECT)
class AIAssistantReaderService(private val project: Project) {
  /**
   * Providers are looked up by PSI language; a language without one yields no summary, and callers
   * then fall back to raw text.
   */
  private val langSumProviderExtension =
    LanguageExtension<LanguageSummaryProvider>("com.intellij.ml.llm.languageSummaryProvider")

  /**
   * Only the first registered reader is used by readFile; with none registered, the built-in
   * reader applies.
   */
  private val fileReaderExtension = ExtensionPointName<FileReader>("com.intellij.ml.llm.aiAssistantFileReader")

  /**
   * These errors are wrapped in AIAssistantReadResult.Error and returned to the caller.
   */
  sealed class AIAssistantReaderError(text: String) : FunctionCallError(text) {
    class PsiNotValidError : AIAssistantReaderError("Psi element is not valid.")
    class NoContainingFileError : AIAssistantReaderError("Psi element has no containing file.")

    class FileTooLong : AIAssistantReaderError("File size is too large.")
    class FileExpired : AIAssistantReaderError("File has expired already. Try again.")
  }

  private inner class DefaultLockingBackgroundFileReader : FileReader {
    override suspend fun readFile(virtualFile: VirtualFile): AIAssistantReadResult = withContext(Dispatchers.Default) {
      readAction {
        // The file must be valid before its length, type or document are read, so this check comes
        // first; the first non-null result ends the chain.
        checkFileExpired(virtualFile)?.let { return@readAction it }
        checkFileTooLong(virtualFile)?.let { return@readAction it }
        checkFileType(virtualFile)?.let { return@readAction it }
        // Small files are returned whole here; summarization is tried only when this returns null.
        validateAndTryFitWholeFile(virtualFile)?.let { return@readAction it }
        validateAndSummariseFile(virtualFile)
      }
    }
  }

  companion object {
    /**
     * Compared with VirtualFile.length in bytes using >=, so a file of exactly 204800 bytes is
     * rejected.
     */
    const val MAX_FILE_SIZE_BYTES: Int = 200 * 1024 // 200 KB
  }

  @RequiresReadLock
  @RequiresBackgroundThread
  fun summarize(psiElement: PsiElement): AIAssistantReadContents? {
    val language = psiElement.language
    // Returns null while indexes are unavailable (dumb mode), so callers fall back to raw text.
    if (DumbService.isDumb(project)) {
      return null
    }
    val provider = langSumProviderExtension.forLanguage(language) ?: return null
    return provider.generateSummary(psiElement)?.let {
      // A summary longer than 4000 characters is cut and tagged TRUNCATED_AND_SUMMARIZED.
      returnOrTruncateContentIfTooLong(it, ContentsType.SUMMARIZED, ContentsType.TRUNCATED_AND_SUMMARIZED)
    }
  }


  suspend fun readFile(virtualFile: VirtualFile): AIAssistantReadResult = (fileReaderExtension.extensionList.firstOrNull()
                                                                           ?: DefaultLockingBackgroundFileReader()).readFile(virtualFile)

  suspend fun readPsiElement(psiElement: PsiElement) : AIAssistantReadResult = withContext(Dispatchers.Default) {
    readAction {
      if (!psiElement.isValid) return@readAction AIAssistantReadResult.Error(AIAssistantReaderError.PsiNotValidError())
      val file = psiElement.containingFile?.virtualFile ?: return@readAction AIAssistantReadResult.Error(AIAssistantReaderError.NoContainingFileError())
      // Unlike readFile, there is no binary-type check and no small-file shortcut, so the element
      // is summarized whenever a provider exists.
      checkFileTooLong(file)?.let { return@readAction it }

      // Falls back to the element's own text, capped at 4000 characters; the URL and modification
      // count returned belong to the containing file.
      val contents = summarize(psiElement) ?: returnOrTruncateContentIfTooLong(
        psiElement.text,
        ContentsType.FULL,
        ContentsType.TRUNCATED
      )
      return@readAction AIAssistantReadResult.Success(contents, file.url, file.modificationCount)
    }
  }

  @RequiresReadLock
  private fun validateAndSummariseFile(virtualFile: VirtualFile): AIAssistantReadResult {
    // A null document is reported as a file that is too large or a directory.
    val document = virtualFile.getDocument() ?: return AIAssistantReadResult.Error(
      FileIsTooLargeOrDirectoryError("Failed: The file ${virtualFile.name} is either too large or is a directory")
    )

    val psiFile: PsiFile? = PsiDocumentManager.getInstance(project).getPsiFile(document)

    // Without PSI there is nothing to summarize, so the document text is returned, truncated if
    // needed.
    if (psiFile == null) {
      val contents = returnOrTruncateDocumentIfTooLong(document)
      return AIAssistantReadResult.Success(contents, virtualFile.url, virtualFile.modificationCount)
    }

    val contents = summarize(psiFile) ?: returnOrTruncateDocumentIfTooLong(document)
    return AIAssistantReadResult.Success(contents, virtualFile.url, virtualFile.modificationCount)
  }

  @RequiresReadLock
  private fun VirtualFile.getDocument(): Document? {
    return FileDocumentManager.getInstance().getDocument(this)
  }

  @RequiresReadLock
  private fun checkFileExpired(virtualFile: VirtualFile): AIAssistantReadResult.Error? {
    if (!virtualFile.isValid) return AIAssistantReadResult.Error(AIAssistantReaderError.FileExpired())
    return null
  }

  @RequiresReadLock
  private fun validateAndTryFitWholeFile(virtualFile: VirtualFile): AIAssistantReadResult? {
    val document = virtualFile.getDocument() ?: return AIAssistantReadResult.Error(
      FileIsTooLargeOrDirectoryError("Failed: The file ${virtualFile.name} is either too large or is a directory")
    )
    // Counts characters of document text, not bytes: a 3500-character file comes back FULL, while
    // a 5000-character file returns null and moves on to summarization.
    val maximumSmallFileSize = 4 * 1000
    if (document.textLength <= maximumSmallFileSize) {
      val contents = AIAssistantReadContents(document.text, ContentsType.FULL)
      return AIAssistantReadResult.Success(contents, virtualFile.url, virtualFile.modificationCount)
    }
    return null
  }

  @RequiresReadLock
  private fun checkFileTooLong(virtualFile: VirtualFile): AIAssistantReadResult.Error? {
    val length = virtualFile.length
    if (length >= MAX_FILE_SIZE_BYTES) {
      return AIAssistantReadResult.Error(AIAssistantReaderError.FileTooLong())
    }
    return null
  }

  @RequiresReadLock
  private fun checkFileType(virtualFile: VirtualFile): AIAssistantReadResult.Error? {
    val fileType = FileTypeManager.getInstance().getFileTypeByFile(virtualFile)
    if (fileType.isBinary) {
      return AIAssistantReadResult.Error(
        FileIsBinaryError("Failed: file ${virtualFile.name} is non-textual")
      )
    }
    return null
  }

  @RequiresReadLock
  private fun returnOrTruncateDocumentIfTooLong(document: Document): AIAssistantReadContents {
    val text = document.text
    return returnOrTruncateContentIfTooLong(text, ContentsType.FULL, ContentsType.TRUNCATED)
  }

  private fun returnOrTruncateContentIfTooLong(
    content: String,
    typeWhenNotTruncated: ContentsType,
    typeWhenTruncated: ContentsType
  ): AIAssistantReadContents {
    // Example: a 4500-character string keeps its first 4000 characters and gets typeWhenTruncated,
    // while exactly 4000 characters stays intact.
    val maximumContentLength = 4 * 1000
    return if (content.length <= maximumContentLength) {
      AIAssistantReadContents(content, typeWhenNotTruncated)
    }
    else {
      AIAssistantReadContents(content.take(maximumContentLength), typeWhenTruncated)
    }
  }
}
