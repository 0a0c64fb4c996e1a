/*
 * Widens the use scope of JavaScript and TypeScript elements in projects with at least two
 * modules. The widened scope covers the files that the include index lists as including the
 * element's file. Null means no extra scope is added.
 */
package com.intellij.lang.javascript.search

import com.intellij.lang.ecmascript6.resolve.JSFileReferencesUtil
import com.intellij.lang.javascript.DialectDetector
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil
import com.intellij.openapi.module.ModuleManager
import com.intellij.psi.PsiElement
import com.intellij.psi.impl.include.FileIncludeIndex
import com.intellij.psi.search.GlobalSearchScope
import com.intellij.psi.search.SearchScope
import com.intellij.psi.search.UseScopeEnlarger

/** enlarge use scope for JS/TS elements in multi-module projects to the files including the containing file */
class JavaScriptUseScopeEnlarger : UseScopeEnlarger() {

  override fun getAdditionalUseScope(element: PsiElement): SearchScope? {
    val project = element.project
    // With fewer than two modules the method adds nothing and skips the index lookups.
    if (ModuleManager.getInstance(project).modules.size < 2) {
      return null
    }

    val dialect = DialectDetector.dialectOfElement(element) ?: return null
    if (!dialect.isJavaScript && !dialect.isTypeScript) {
      return null
    }

    val fileName = element.containingFile.name
    // For example, a file named util.ts yields util and util.js, while util.js keeps its own name
    // next to util.
    val fileNameWithoutExtension = JSFileReferencesUtil.getFileNameWithoutExtension(fileName, TypeScriptUtil.TYPESCRIPT_AND_JS_EXTENSIONS)
    val fileNameWithExtension = if (TypeScriptUtil.isJavaScriptFile(fileName)) fileName else "$fileNameWithoutExtension.js"

    // Both the bare and the .js name are looked up across the whole project, and the keys of each
    // candidate map are gathered as the including files.
    val includingFiles = sequenceOf(fileNameWithoutExtension, fileNameWithExtension).flatMap {
      val includingFileCandidates = FileIncludeIndex.getIncludingFileCandidates(it, GlobalSearchScope.allScope(element.project))
      includingFileCandidates.keys
    }.toList()


    return GlobalSearchScope.filesScope(element.project, includingFiles)
  }

}
