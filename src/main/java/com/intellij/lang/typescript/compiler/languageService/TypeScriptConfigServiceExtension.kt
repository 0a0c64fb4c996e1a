/*
 * Extension hook that marks a candidate file as a config file purely by its file type, ignoring
 * the context element.
 */
package com.intellij.lang.typescript.compiler.languageService

import com.intellij.lang.typescript.tsconfig.TypeScriptConfigFileType
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile

/**
 *  Treats files of [TypeScriptConfigFileType] as config files
 */
internal class TypeScriptConfigServiceExtension : TypeScriptServiceExtension {
  override fun isConfigFile(candidate: PsiFile, context: PsiElement): Boolean {
    return candidate.fileType is TypeScriptConfigFileType
  }
}
