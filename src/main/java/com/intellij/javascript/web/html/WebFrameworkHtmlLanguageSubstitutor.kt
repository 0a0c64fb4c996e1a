/*
 * Replaces a file's language with the HTML template dialect of the web framework detected for its
 * context.
 */
package com.intellij.javascript.web.html

import com.intellij.injected.editor.VirtualFileWindow
import com.intellij.javascript.web.WebFramework
import com.intellij.lang.Language
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.VirtualFile
import com.intellij.psi.LanguageSubstitutor

class WebFrameworkHtmlLanguageSubstitutor : LanguageSubstitutor() {
  override fun getLanguage(file: VirtualFile, project: Project): Language? {
    // Injected fragments keep their language.
    if (file is VirtualFileWindow) return null
    val framework = WebFramework.forContext(file, project) ?: return null
    // Null when the framework offers no HTML file type for this file, leaving the language
    // unchanged.
    return framework.getFileType(WebFramework.SourceFileKind.HTML, file, project)?.dialect
  }
}
