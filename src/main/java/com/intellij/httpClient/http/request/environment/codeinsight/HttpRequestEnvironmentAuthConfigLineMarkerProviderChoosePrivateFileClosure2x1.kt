package com.intellij.httpClient.http.request.environment.codeinsight

import com.intellij.httpClient.execution.RestClientBundle
import com.intellij.openapi.project.BaseProjectDirectories
import com.intellij.openapi.ui.popup.PopupStep
import com.intellij.openapi.ui.popup.util.BaseListPopupStep
import com.intellij.openapi.vfs.VfsUtilCore
import com.intellij.psi.PsiFile
import kotlinx.coroutines.CompletableDeferred

/**
 * Popup step listing candidate private files; the chosen entry completes the shared deferred, and
 * an entry whose file is null stands for the "without" option.
 */
class HttpRequestEnvironmentAuthConfigLineMarkerProviderChoosePrivateFileClosure2x1 internal constructor(
  private val currentFile: PsiFile,
  private val deferredPrivateFile: CompletableDeferred<FileChooseResult?>,
  title: String,
  values: List<FileChooseResult>,
) : BaseListPopupStep<FileChooseResult>(title, values) {
  override fun getTextFor(value: FileChooseResult): String {
    if (value.file == null) {
      return RestClientBundle.message("http.client.auth.private.file.chooser.without.option")
    }

    // Show the path relative to the first base directory that contains the file
    val pathPresentation = BaseProjectDirectories.getBaseDirectories(currentFile.project)
      .firstNotNullOfOrNull {
        // Ancestor match on the base directory: base "/p" and file "/p/env.json" show "/env.json",
        // and with no matching base the full URL is shown.
        if (VfsUtilCore.isAncestor(it, value.file!!, false)) value.file!!.presentableUrl.removePrefix(it.presentableUrl) else null
      }
      ?: value.file!!.presentableUrl

    return pathPresentation
  }

  override fun onChosen(selectedValue: FileChooseResult, finalChoice: Boolean): PopupStep<*>? {
    // The deferred is completed only once the popup has finished its final step, so an awaiting
    // caller resumes after it closes.
    return doFinalStep { deferredPrivateFile.complete(selectedValue) }
  }
}
