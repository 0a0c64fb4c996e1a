/*
 * Looks up an already existing scratch file by the captured name under the root with id
 * "scratches", returning null rather than creating one when it is absent.
 */
package com.intellij.ml.llm.core.grazieAPI

import com.intellij.ide.scratch.RootType
import com.intellij.ide.scratch.ScratchFileService
import com.intellij.openapi.vfs.VirtualFile

internal class GrazieApiClientMockCompanionReadScratchFileFileClosure(
  private val name: String
) : () -> VirtualFile? {
  override fun invoke(): VirtualFile? {
    val service = ScratchFileService.getInstance()
    return service.findFile(RootType.findById("scratches"), name, ScratchFileService.Option.existing_only)
  }
}
