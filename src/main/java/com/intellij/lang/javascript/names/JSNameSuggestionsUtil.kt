package com.intellij.lang.javascript.names

import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.openapi.vfs.VirtualFile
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

  /**
   * The element name a module file suggests: the parts of its name without extension joined in camel case,
   * the first letter's case kept, e.g. `myAwesomeModule` for `my.awesome.module.js`; null when no identifier comes of it.
   */
  @JvmStatic
  fun fileNameToElementNameCapitalizeAsIs(place: PsiElement?, file: VirtualFile): String? {
    val parts = file.nameWithoutExtension.split(Regex("[^\\p{L}\\p{Nd}_$]+")).filter { it.isNotEmpty() }
    val name = parts.mapIndexed { i, part -> if (i == 0) part else part.replaceFirstChar { it.uppercaseChar() } }.joinToString("")
    return name.takeIf { it.isNotEmpty() && it[0].isJavaIdentifierStart() }
  }

  /** The name a new declaration gets where nothing better is known, after the kind of the element: fn, cls, else value. */
  @JvmStatic
  fun getDefaultVariableNameFromEntityKind(element: PsiElement?): String = when (element) {
    is JSFunction -> "fn"
    is JSClass -> "cls"
    else -> "value"
  }
}
