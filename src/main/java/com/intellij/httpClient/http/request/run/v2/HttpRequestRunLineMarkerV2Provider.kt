/*
 * Highlighting pass factory for HTTP request files that decides, per editor, whether V2 run line
 * markers are built or torn down. For HTTP files outside diff editors it returns the V2 pass when
 * V2 is preferable. Otherwise, if the editor still carries marker infos from an earlier V2 run, it
 * returns a pass that removes those markers, clears the editor's stored data and restarts
 * analysis. After that the factory yields null for that editor. Registration also hooks up the
 * enabling listener for the project.
 */
package com.intellij.httpClient.http.request.run.v2

import com.intellij.codeHighlighting.TextEditorHighlightingPass
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactory
import com.intellij.codeHighlighting.TextEditorHighlightingPassFactoryRegistrar
import com.intellij.codeHighlighting.TextEditorHighlightingPassRegistrar
import com.intellij.codeInsight.daemon.DaemonCodeAnalyzer
import com.intellij.httpClient.http.request.HttpRequestPsiFile
import com.intellij.openapi.diff.impl.DiffUtil
import com.intellij.openapi.editor.Editor
import com.intellij.openapi.editor.ex.EditorEx
import com.intellij.openapi.progress.ProgressIndicator
import com.intellij.openapi.project.DumbAware
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiFile

class HttpRequestRunLineMarkerV2Provider : TextEditorHighlightingPassFactory, TextEditorHighlightingPassFactoryRegistrar, DumbAware {
  override fun createHighlightingPass(file: PsiFile, editor: Editor): TextEditorHighlightingPass? {
    if (file !is HttpRequestPsiFile) return null
    if (DiffUtil.isDiffEditor(editor)) return null

    return when {
      isV2RunLineMarkerPreferable() -> HttpRequestRunLineMarkerV2HighlightingPass(file, editor)
      // Cleanup pass: it collects nothing and does all its work when applying to the editor.
      CURRENT_MARKER_INFOS.get(editor) != null -> object : TextEditorHighlightingPass(file.project, editor.document) {
        override fun doCollectInformation(progress: ProgressIndicator) = Unit
        override fun doApplyInformationToEditor() {
          val markerInfos = run {
            // The non-local return leaves the method if the infos were cleared after the factory
            // checked them.
            CURRENT_MARKER_INFOS.get(editor) ?: return
          }
          for (marker in markerInfos) {
            removeMarkerFromEditor(editor, marker, true)
          }
          if (markerInfos.isNotEmpty()) {
            (editor as? EditorEx)?.run {
              gutterComponentEx?.revalidate()
            }
          }
          clearDataHolder(editor)
          // The restart re-runs highlighting, and because the infos are now cleared, this factory
          // returns null for the editor unless V2 becomes preferable.
          DaemonCodeAnalyzer.getInstance((file as HttpRequestPsiFile).project).restart(file)
        }
      }
      else -> null
    }
  }

  override fun registerHighlightingPassFactory(registrar: TextEditorHighlightingPassRegistrar, project: Project) {
    HttpRequestRunLineMarkerV2EnablingListener.listenFor(project)
    registrar.registerTextEditorHighlightingPass(
      /* factory = */ this,
      /* runAfterCompletionOf = */ intArrayOf(11),
      /* runAfterOfStartingOf = */ null,
      /* runIntentionsPassAfter = */ false,
      /* forcedPassId = */ -1
    )
  }
}
