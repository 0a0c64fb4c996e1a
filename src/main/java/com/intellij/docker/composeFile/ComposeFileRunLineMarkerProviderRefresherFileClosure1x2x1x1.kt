/*
 * Wraps, as a no-argument function, the Refresher's PsiManager lookup of an editor's file; the
 * result is null when no PsiFile is found.
 */
package com.intellij.docker.composeFile

import com.intellij.docker.composeFile.ComposeFileRunLineMarkerProvider.Refresher
import com.intellij.openapi.fileEditor.FileEditor
import com.intellij.psi.PsiFile

internal class ComposeFileRunLineMarkerProviderRefresherFileClosure1x2x1x1(
  private val refresher: Refresher,
  private val fileEditor: FileEditor,
) : Function0<PsiFile?> {
  override fun invoke(): PsiFile? {
    return refresher.myPsiManager.findFile(fileEditor.file)
  }
}
