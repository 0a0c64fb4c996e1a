/*
 * A suspendable lookup of the existing response.md under the root with id "scratches";
 * existing_only makes it return null, not create the file, when it is absent.
 */
package com.intellij.ml.llm.core.grazieAPI

import com.intellij.ide.scratch.RootType
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.openapi.vfs.VirtualFile

import kotlinx.coroutines.CoroutineScope

internal class GrazieApiClientMockCompanionMockResponseScratchResponseFileClosure2x1(
  private val fileService: ScratchFileService
) : suspend (CoroutineScope) -> VirtualFile? {
  override suspend fun invoke(scope: CoroutineScope): VirtualFile? {
    return fileService.findFile(RootType.findById("scratches"), "response.md", ScratchFileService.Option.existing_only)
  }
}
