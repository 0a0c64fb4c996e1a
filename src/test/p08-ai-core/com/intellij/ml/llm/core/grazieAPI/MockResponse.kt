package com.intellij.ml.llm.core.grazieAPI

import com.intellij.ide.scratch.RootType
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.openapi.fileEditor.FileDocumentManager
import com.intellij.openapi.util.registry.Registry
import com.intellij.openapi.vfs.LocalFileSystem
import java.nio.file.Files
import java.nio.file.Paths

/**
 * Runs [block] with the mock flag on and [response] in the scratch file response.md, which the mock client answers
 * from (a document the client read before is reloaded, as the IDE does when the file changes on disk).
 */
fun <T> withMockResponse(response: String, block: () -> T): T {
  val file = Paths.get(ScratchFileService.getInstance().getRootPath(RootType.findById("scratches")), "response.md")
  Files.createDirectories(file.parent)
  Files.writeString(file, response)
  LocalFileSystem.getInstance().findFileByNioFile(file)?.let { FileDocumentManager.getInstance().getCachedDocument(it) }
    ?.let { FileDocumentManager.getInstance().reloadFromDisk(it) }
  Registry.get("llm.enable.mock.response").setValue(true)
  try {
    return block()
  }
  finally {
    Registry.get("llm.enable.mock.response").setValue(false)
    Files.deleteIfExists(file)
  }
}
