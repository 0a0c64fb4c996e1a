/*
 * Finds the existing scratch file named "error" under the "scratches" root through the supplied
 * ScratchFileService, returning null when it does not exist instead of creating it.
 */
package com.intellij.ml.llm.core.grazieAPI

import com.intellij.ide.scratch.RootType
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.openapi.vfs.VirtualFile

internal class GrazieApiClientMockCompanionThrowAnErrorIfConfiguredErrorFileClosure(
  private val fileService: ScratchFileService
) : () -> VirtualFile? {
  override fun invoke(): VirtualFile? {
    return fileService.findFile(RootType.findById("scratches"), "error", ScratchFileService.Option.existing_only)
  }
}
