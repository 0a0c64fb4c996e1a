/*
 * Suspending step that walks every open file editor and, for each one backed by a YAML file that
 * passes the compose check, runs a follow-up closure with that file on the EDT. The PSI lookup and
 * the compose check each run in their own read action, between plain suspending code.
 */
package com.intellij.docker.composeFile

import com.intellij.openapi.application.EDT
import com.intellij.openapi.application.readAction
import com.intellij.psi.PsiFile
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.jetbrains.yaml.psi.YAMLFile

internal class ComposeFileRunLineMarkerProviderRefresherClosure1x2(private val refresher: ComposeFileRunLineMarkerProvider.Refresher) :
  suspend (Unit) -> Unit {

  override suspend fun invoke(p1: Unit) {
    for (fileEditor in refresher.myFileEditorManager.allEditors) {
      // Editors without a file are skipped before any read action is taken.
      if (fileEditor.file == null) continue
      val file: PsiFile? = readAction(ComposeFileRunLineMarkerProviderRefresherFileClosure1x2x1x1(refresher, fileEditor))
      if (file !is YAMLFile) {
        continue
      }
      val checkCompose: Boolean = readAction(ComposeFileRunLineMarkerProviderRefresherClosure1x2x1x1(file))
      if (checkCompose) {
        withContext(Dispatchers.EDT, ComposeFileRunLineMarkerProviderRefresherClosure1x2x1x2(refresher, file))
      }
    }
  }
}
