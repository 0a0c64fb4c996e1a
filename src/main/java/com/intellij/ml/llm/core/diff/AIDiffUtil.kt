/*
 * Helpers for opening AI diffs in an editor tab and recognizing them later. showAIDiff wraps an
 * AIDiffRequest in a single-request chain, flagged with IS_AI_DIFF_CHAIN and with the request as
 * data provider. It opens the chain as a ChainDiffVirtualFile and returns a Disposable tied to
 * that opened file. isAIDiffFile detects such tabs by checking the flag on the file's chain.
 */
package com.intellij.ml.llm.core.diff

import com.intellij.codeInsight.daemon.OutsidersPsiFileSupport
import com.intellij.diff.DiffContentFactory
import com.intellij.diff.FrameDiffTool
import com.intellij.diff.chains.DiffRequestChain
import com.intellij.diff.chains.SimpleDiffRequestChain
import com.intellij.diff.contents.DocumentContent
import com.intellij.diff.editor.ChainDiffVirtualFile
import com.intellij.diff.util.DiffUserDataKeys
import com.intellij.diff.util.DiffUserDataKeysEx
import com.intellij.ide.DataManager
import com.intellij.ml.llm.util.file.LLMFileUtil
import com.intellij.openapi.Disposable
import com.intellij.openapi.actionSystem.PlatformCoreDataKeys
import com.intellij.openapi.diff.DiffBundle
import com.intellij.openapi.fileEditor.FileEditorManager
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.openapi.vfs.findDocument
import com.intellij.testFramework.LightVirtualFile
import org.jetbrains.annotations.ApiStatus

object AIDiffUtil {

  /**
   * Puts the AI text into a LightVirtualFile that takes the referent's file type, and its name
   * unless fileName is given. Returns null when no document can be found for that file.
   */
  fun DiffContentFactory.createAIResponseContent(project: Project, text: CharSequence, referentFile: VirtualFile, fileName: String? = null): DocumentContent? {
    val effectiveFileName = fileName ?: referentFile.name
    val messageFile = LightVirtualFile(effectiveFileName, referentFile.fileType, text).also { OutsidersPsiFileSupport.markFile(it) }
    val document = messageFile.findDocument() ?: return null
    return create(project, document, referentFile)
  }

  /**
   * The returned Disposable comes from LLMFileUtil.newFileOpenedDisposable for the opened diff
   * file, which also receives onFileClose.
   */
  fun showAIDiff(project: Project, request: AIDiffRequest, onFileClose: () -> Unit = {}): Disposable {
    val requests = createAIDiffRequestChain(request)
    val tabName = DiffBundle.message("label.default.diff.editor.tab.name")
    val diffFile = ChainDiffVirtualFile(requests, tabName)
    val fileEditorManager = FileEditorManager.getInstance(project)
    fileEditorManager.openFile(diffFile, true)
    return LLMFileUtil.newFileOpenedDisposable(project, diffFile, onFileClose)
  }

  @ApiStatus.Internal
  fun isAIDiffChain(chain: DiffRequestChain): Boolean {
    // A chain without the flag counts as not an AI diff.
    return chain.getUserData(AIDiffKeys.IS_AI_DIFF_CHAIN) ?: false
  }

  @ApiStatus.Internal
  fun isAIDiffFile(file: VirtualFile): Boolean {
    return file is ChainDiffVirtualFile && isAIDiffChain(file.chain)
  }

  fun closeDiffViewer(project: Project, diffViewer: FrameDiffTool.DiffViewer) {
    // Finds the file editor that hosts the viewer through the data context of the viewer's
    // component. Returns without closing anything when none is found.
    val fileEditor = DataManager.getInstance().getDataContext(diffViewer.component)
      .getData(PlatformCoreDataKeys.FILE_EDITOR) ?: return
    FileEditorManager.getInstance(project).closeFile(fileEditor.file)
  }

  private fun createAIDiffRequestChain(request: AIDiffRequest): DiffRequestChain {
    val chain = SimpleDiffRequestChain(request)
    chain.putUserData(DiffUserDataKeysEx.DIFF_NEW_TOOLBAR, true)
    chain.putUserData(AIDiffKeys.IS_AI_DIFF_CHAIN, true)
    // Registering the request as the chain's data provider makes its getData answer interaction
    // lookups in the diff tab.
    chain.putUserData(DiffUserDataKeys.DATA_PROVIDER, request)
    // Contents-equal notifications are turned off for this chain.
    chain.putUserData(DiffUserDataKeysEx.DISABLE_CONTENTS_EQUALS_NOTIFICATION, true)
    return chain
  }
}
