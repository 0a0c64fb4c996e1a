/*
 * Keeps the language server's view of open documents in sync. A file gets one didOpen, each edit
 * is sent as a ranged didChange, saves become didSave, and closing removes the listener and sends
 * didClose. The openedFiles map is keyed by toURI strings and is read or written only inside tasks
 * submitted to the executor. Document listeners use this tracker as their parent disposable.
 */
package com.intellij.lang.javascript.flow.lsp

import com.intellij.lang.javascript.JavaScriptBundle
import com.intellij.lang.javascript.service.JSLanguageServiceExecutorImpl
import com.intellij.openapi.Disposable
import com.intellij.openapi.application.ApplicationManager
import com.intellij.openapi.editor.EditorBundle
import com.intellij.openapi.editor.event.DocumentEvent
import com.intellij.openapi.editor.event.DocumentListener
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.Computable
import com.intellij.openapi.util.Disposer
import com.intellij.openapi.vfs.VirtualFile

import java.util.HashMap

import org.eclipse.lsp4j.DidChangeTextDocumentParams
import org.eclipse.lsp4j.DidCloseTextDocumentParams
import org.eclipse.lsp4j.DidOpenTextDocumentParams
import org.eclipse.lsp4j.DidSaveTextDocumentParams
import org.eclipse.lsp4j.Range
import org.eclipse.lsp4j.TextDocumentContentChangeEvent
import org.eclipse.lsp4j.TextDocumentIdentifier
import org.eclipse.lsp4j.TextDocumentItem
import org.eclipse.lsp4j.VersionedTextDocumentIdentifier
import org.eclipse.lsp4j.services.LanguageServer

class FlowJSOpenedFilesTracker(parentDisposable: Disposable) : Disposable {

  /**
   * Maps a URI to the listener attached to its document; an entry means didOpen was sent.
   */
  private val openedFiles = HashMap<String, DocumentListener>()

  init {
    Disposer.register(parentDisposable, this)
  }

  internal fun openEditor(file: VirtualFile,
                          service: FlowJSLspService,
                          executor: JSLanguageServiceExecutorImpl?) {
    val uri = toURI(file)

    // Looks up the document under a read action. A file with no document is skipped entirely.
    val document = ApplicationManager.getApplication().runReadAction(Computable {
      FileDocumentManager.getInstance().getDocument(file)
    }) ?: return

    executor?.submit(EditorBundle.message("editor.open.file.progress", uri)) {
      // A repeated open adds no second listener and sends no second didOpen.
      if (openedFiles.containsKey(uri)) return@submit

      val documentListener = object : DocumentListener {
        override fun beforeDocumentChange(event: DocumentEvent) {
          // the change parameters are built from the event before the document is modified

          val eventDocument = event.document
          // The version is the document's modification stamp cut to Int, which keeps its low 32
          // bits.
          val documentId = VersionedTextDocumentIdentifier(uri, eventDocument.modificationStamp.toInt())
          // Example: replacing 2 characters at offset 4 of "ab\ncdef" gives the range (1,1) to
          // (1,3).
          val range = Range(getPositionByOffset(eventDocument, event.offset),
                            getPositionByOffset(eventDocument, event.offset + event.oldLength))
          // The range length is the old length, and the replacement text is the new fragment.
          val lspEvent = TextDocumentContentChangeEvent(range, event.oldLength, event.newFragment.toString())
          val didChangeTextDocumentParams = DidChangeTextDocumentParams(documentId, mutableListOf(lspEvent))
          // Sends the change on the executor, then asks the service for a delayed save.
          executor.submit(JavaScriptBundle.message("progress.text.modifying", uri)) {
            service.languageServer?.textDocumentService?.didChange(didChangeTextDocumentParams)
            service.requestSave()
          }
        }
      }
      openedFiles[uri] = documentListener
      document.addDocumentListener(documentListener, this)
      // didOpen carries the full text and the same stamp-based version that changes use.
      val textDocumentItem = TextDocumentItem(uri, LANGUAGE_ID, document.modificationStamp.toInt(), document.text)
      service.languageServer?.textDocumentService?.didOpen(DidOpenTextDocumentParams(textDocumentItem))
    }
  }

  /**
   * Only a tracked URI leads to listener removal and didClose; untracked files are ignored.
   */
  internal fun closeLastEditor(file: VirtualFile, languageServer: LanguageServer?, executor: JSLanguageServiceExecutorImpl?) {
    val document = FileDocumentManager.getInstance().getDocument(file) ?: return
    executor?.submit(null) {
      val uri = toURI(file)
      openedFiles.remove(uri)?.let {
        document.removeDocumentListener(it)
        languageServer?.textDocumentService?.didClose(DidCloseTextDocumentParams(TextDocumentIdentifier(uri)))
      }
    }
  }

  /**
   * didSave is sent only for files this tracker has opened.
   */
  internal fun fileSaved(file: VirtualFile, languageServer: LanguageServer?, executor: JSLanguageServiceExecutorImpl?) {
    executor?.submit(null) {
      val uri = toURI(file)
      if (openedFiles.containsKey(uri)) {
        languageServer?.textDocumentService?.didSave(DidSaveTextDocumentParams(TextDocumentIdentifier(uri)))
      }
    }
  }

  /**
   * There is nothing to release here; listeners registered with this object are removed through
   * Disposer.
   */
  override fun dispose() {
  }

}
