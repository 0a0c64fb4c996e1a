/*
 * Wraps a restart of the Refresher's daemon code analyzer for one file as a suspend function; the
 * CoroutineScope argument goes unused.
 */
package com.intellij.docker.composeFile

import com.intellij.docker.composeFile.ComposeFileRunLineMarkerProvider.Refresher
import com.intellij.psi.PsiFile
import kotlinx.coroutines.CoroutineScope

internal class ComposeFileRunLineMarkerProviderRefresherClosure1x2x1x2(
  private val refresher: Refresher,
  private val file: PsiFile,
) : suspend (CoroutineScope) -> Unit {
  override suspend fun invoke(scope: CoroutineScope) {
    refresher.myDaemonCodeAnalyzer.restart(file)
  }
}
