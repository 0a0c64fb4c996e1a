/*
 * Emits a mock chat response into a FlowCollector. After
 * GrazieApiClientMock.throwAnErrorIfConfigured, it resolves the response scratch file on the EDT
 * and reads its document in a read action. It then streams the text, split at delay markers when
 * the llm.streaming.mock.response registry flag is off, or word by word when it is on.
 */
package com.intellij.ml.llm.core.grazieAPI

import com.intellij.ide.scratch.ScratchFileService
import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.VirtualFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.FlowCollector

internal class GrazieApiClientMockCompanionMockResponseClosure2 : suspend (FlowCollector<String>) -> Unit {
  override suspend fun invoke(collector: FlowCollector<String>) {
    with(collector) {
      GrazieApiClientMock.throwAnErrorIfConfigured()

      val scratchFileService = ScratchFileService.getInstance()
      val scratchResponseFile: VirtualFile = withContext(
        Dispatchers.EDT, GrazieApiClientMockCompanionMockResponseScratchResponseFileClosure2x1(scratchFileService)
      ) ?: run {
        emit("Test")
        return
      }
      val fileDocumentManager = FileDocumentManager.getInstance()
      val document = readAction(
        GrazieApiClientMockCompanionMockResponseDocumentClosure2x1(fileDocumentManager, scratchResponseFile)
      ) ?: return
      val data = document.text

      // Streaming text should be more fluent than a pure chunk stream, so let's emulate words
      val phrase = StringBuilder()
      when {
        // we don't use Streaming Mock Response
        !Registry.`is`("llm.streaming.mock.response") -> {
          var place = 0
          GrazieApiClientMock.CHUNK_DELAY_MARKER_REGEX.findAll(data).forEach {
            val chunk = data.substring(place, it.range.first)
            emit(chunk)
            delay(it.groupValues[1].toLong())
            // Skip the marker itself: a match at 5..12 emits data[0,5), waits the captured
            // milliseconds, then resumes at 13.
            place = it.range.last + 1
          }
          // Tail after the last marker, or all of the text if none matched.
          val chunk = data.substring(place, data.length)
          emit(chunk)
        }
        // we want to emulate real server streaming responses
        else -> {
          data.forEach {
            phrase.append(it)
            // Cut after a space, comma, period, newline or tab: "Hi, there" emits "Hi,", " ", then
            // "there"; a trailing delimiter leaves an empty final emission.
            if (it.toString() in setOf(" ", ",", ".", "\n", "\t")) {
              emit(phrase.toString())
              delay(25)
              phrase.clear()
            }
          }
          emit(phrase.toString())
        }
      }
    }
  }
}
