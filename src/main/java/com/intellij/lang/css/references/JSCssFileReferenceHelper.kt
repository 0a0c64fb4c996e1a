/*
 * Supplies extra lookup roots for non-relative file paths written in stylesheets or in files that
 * support embedded CSS. isMine accepts such host files, and processContexts then passes each
 * context built by getJavaScriptContexts to the processor.
 */
package com.intellij.lang.css.references

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.css.CssElement
import com.intellij.psi.css.CssSupportLoader
import com.intellij.psi.css.StylesheetFile
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSetParameters
import com.intellij.util.Processor

class JSCssFileReferenceHelper : FileReferenceHelper() {
  override fun isMine(project: Project, hostFile: VirtualFile): Boolean {
    val psiFile = getPsiFileSystemItem(project, hostFile)
    // The nullable cast lets a missing file system item reach the embedded-CSS check instead of
    // failing the cast.
    return psiFile is StylesheetFile || CssSupportLoader.isInFileThatSupportsEmbeddedCss(psiFile as PsiElement?)
  }

  override fun processContexts(parameters: FileReferenceSetParameters,
                               hostFile: VirtualFile,
                               bind: Boolean,
                               processor: Processor<in PsiFileSystemItem>): Boolean {
    // Relative paths, and elements where neither the element nor its parent is a CSS element, get
    // no contexts here. Returning true does not stop other processing.
    if (JSFileReferencesUtil.isRelative(parameters.pathString) || (parameters.element !is CssElement && parameters.element.parent !is CssElement)) return true

    // Passing true lets source-root contexts be included.
    val contexts = getJavaScriptContexts(parameters.element, parameters.pathString, true)
    for (context in contexts) {
      // The processor's result is ignored, so every context is passed even if the processor asks
      // to stop.
      processor.process(context)
    }
    return true
  }
}
