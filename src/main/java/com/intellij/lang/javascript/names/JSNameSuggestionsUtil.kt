package com.intellij.lang.javascript.names

import com.intellij.psi.PsiElement

/**
 * Names suggested for new declarations.
 */
object JSNameSuggestionsUtil {
  /**
   * A name can be suggested at the place when the name of its file, without extensions, is an identifier.
   */
  @JvmStatic
  fun isSmartNameAvailable(place: PsiElement?): Boolean {
    val name = place?.containingFile?.name?.substringBefore('.') ?: return false
    return name.isNotEmpty() && name[0].isJavaIdentifierStart() && name.all { it.isJavaIdentifierPart() }
  }
}
