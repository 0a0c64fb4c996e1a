/*
 * Turns editor open and close notifications into ordered calls on JavaScript language services.
 * Subclasses report files through fileOpened and fileClosed, which visit every provider of the
 * project and defer work for providers that are not dumb-aware until indexing finishes, outside
 * LightEdit. Relevant files become events in a channel that one coroutine, started at
 * construction, drains in arrival order.
 */
package com.intellij.lang.javascript.service.ide

import com.intellij.ide.lightEdit.LightEdit
import com.intellij.lang.javascript.service.JSLanguageServiceProvider
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.project.DumbService
import com.intellij.openapi.project.PossiblyDumbAware
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.trySendBlocking
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

open class JSLanguageServiceEditorListenerBase(cs: CoroutineScope) {

  /**
   * With unlimited capacity, trySendBlocking succeeds at once, so senders on the EDT or in
   * runWhenSmart callbacks are not held up.
   */
  private val myChannel = Channel<FileEditorEvent>(Channel.UNLIMITED)

  init {
    // Consumes editor events one by one and forwards them to the matching service on the EDT
    cs.launch(Dispatchers.Default) {
      for (event in myChannel) {
        // A provider may have no service for the file; the event is then dropped.
        val service = readAction { event.provider.getService(event.file) }
        if (service != null && readAction { service.isAcceptable(event.file) }) {
          // Service editor calls run on the EDT, while lookup and acceptance checks run under read
          // actions off it.
          withContext(Dispatchers.EDT) {
            if (event.isOpen) {
              service.openEditor(event.file)
            }
            else {
              service.closeLastEditor(event.file)
            }
          }
        }
      }
    }
  }

  protected fun fileOpened(file: VirtualFile, project: Project) {
    for (provider in JSLanguageServiceProvider.getProviders(project)) {
      // In LightEdit, opens for providers that are not dumb-aware are skipped entirely, whereas
      // fileClosed still sends their close directly.
      if (provider is PossiblyDumbAware && !provider.isDumbAware) {
        if (!LightEdit.owns(project)) {
          DumbService.getInstance(project).runWhenSmart { openEditorIfFileRelevant(file, provider) }
        }
      }
      else {
        openEditorIfFileRelevant(file, provider)
      }
    }
  }

  protected fun fileClosed(file: VirtualFile, project: Project) {
    for (provider in JSLanguageServiceProvider.getProviders(project)) {
      // Close events for providers that are not dumb-aware are deferred the same way as opens, so
      // they are queued after an open that runWhenSmart is still holding back.
      if (provider is PossiblyDumbAware && !provider.isDumbAware && !LightEdit.owns(project)) {
        DumbService.getInstance(project).runWhenSmart { closeEditorIfFileRelevant(file, provider) }
      }
      else {
        closeEditorIfFileRelevant(file, provider)
      }
    }
  }

  private fun closeEditorIfFileRelevant(file: VirtualFile, provider: JSLanguageServiceProvider) {
    // Only files the provider treats as highlighting candidates produce events.
    if (provider.isHighlightingCandidate(file)) {
      myChannel.trySendBlocking(FileEditorEvent(provider, file, false))
    }
  }

  private fun openEditorIfFileRelevant(file: VirtualFile, provider: JSLanguageServiceProvider) {
    if (provider.isHighlightingCandidate(file)) {
      myChannel.trySendBlocking(FileEditorEvent(provider, file, true))
    }
  }

  /**
   * isOpen true selects openEditor and false selects closeLastEditor in the consumer loop.
   */
  private data class FileEditorEvent(val provider: JSLanguageServiceProvider, val file: VirtualFile, val isOpen: Boolean)
}
