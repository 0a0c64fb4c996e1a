/*
 * Supplies file-reference contexts for non-relative paths written in HTML-compatible or JavaScript
 * files. isMine claims a host file by the type of its PSI file. processContexts hands the
 * JavaScript contexts computed for the path to the processor, but only when the reference element
 * is an XmlElement or the direct child of one.
 */
package com.intellij.lang.html.refs

import com.intellij.lang.css.references.getJavaScriptContexts
import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.html.HtmlCompatibleFile
import com.intellij.lang.javascript.psi.JSFile
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFileSystemItem
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceHelper
import com.intellij.psi.impl.source.resolve.reference.impl.providers.FileReferenceSetParameters
import com.intellij.psi.xml.XmlElement
import com.intellij.util.Processor

class JSHtmlFileReferenceHelper : FileReferenceHelper() {
  override fun isMine(project: Project, hostFile: VirtualFile): Boolean {
    val psiFile = getPsiFileSystemItem(project, hostFile)
    return psiFile is HtmlCompatibleFile || psiFile is JSFile
  }

  override fun processContexts(parameters: FileReferenceSetParameters,
                               hostFile: VirtualFile,
                               bind: Boolean,
                               processor: Processor<in PsiFileSystemItem?>): Boolean {
    // Relative paths get no extra contexts from this helper, and returning true lets context
    // processing carry on.
    if (JSFileReferencesUtil.isRelative(parameters.getPathString())) {
      return true
    }

    val element: PsiElement = parameters.getElement()
    // An element whose own type and parent type are both non-XML is left alone; only a direct XML
    // parent is checked.
    if (element !is XmlElement && element.parent !is XmlElement) {
      return true
    }

    val contexts = getJavaScriptContexts(parameters.getElement(), parameters.getPathString(), false)
    for (contextElement in contexts) {
      // The processor's return value is ignored, so every context is offered, and the method
      // reports true in all cases.
      processor.process(contextElement)
    }

    return true
  }
}
