/*
 * Represents a TypeScript type held as raw source text, and compares and hashes it by that text
 * alone. It resolves the text lazily. Substitution parses the text as a type alias inside a code
 * fragment. The fragment's context is the typings file named by the nearest package.json above the
 * source element. If any step fails, substitution returns this type itself. Type text shows the
 * resolved form in every format but SIMPLE, which prints the text as written.
 */
package com.intellij.javascript.webSymbols.types

import com.intellij.javascript.nodejs.PackageJsonData
import com.intellij.lang.javascript.buildTools.npm.PackageJsonUtil
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSType.TypeTextFormat
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext
import com.intellij.lang.javascript.psi.JSTypeTextBuilder
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeAlias
import com.intellij.lang.javascript.psi.impl.JSExpressionCodeFragmentImpl
import com.intellij.lang.javascript.psi.types.JSCodeBasedType
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.util.ProcessingContext

class TSParsedType(source: JSTypeSource, private val def: String): JSTypeBaseImpl(source),
  JSCodeBasedType {

  override fun copyWithNewSource(source: JSTypeSource): JSType = TSParsedType(source, def)

  /**
   * Hashing ignores the source, just as equivalence does, so a copy made with a new source stays
   * equal to the original.
   */
  override fun hashCodeImpl(): Int = def.hashCode()

  override fun isEquivalentToWithSameClass(type: JSType,
                                           context: ProcessingContext?,
                                           allowResolve: Boolean): Boolean =
    type is TSParsedType && def == type.def

  override fun buildTypeTextImpl(format: TypeTextFormat, builder: JSTypeTextBuilder) {
    // In non-SIMPLE formats the substituted type is printed only when it is a different object;
    // the early return stops def from being appended as well.
    if (format != TypeTextFormat.SIMPLE) {
      substitute().takeIf { it != this }?.let {
        it.buildTypeText(format, builder)
        return
      }
    }
    builder.append(def)
  }

  override fun substituteImpl(context: JSTypeSubstitutionContext): JSType {
    val element = source.sourceElement ?: return this
    val virtualFile = element.containingFile?.virtualFile
    // Each step may yield null, for example with no package.json, no typings field or a missing
    // typings file; psiFile is then null and the fragment has no context.
    val packageJsonFile = virtualFile?.let { PackageJsonUtil.findUpPackageJson(it) }
    val typings = packageJsonFile?.let { PackageJsonData.getOrCreate(it).typings }
    val typingsFile = typings?.let { packageJsonFile?.parent?.findFileByRelativePath(it) }
    val psiFile = typingsFile?.let { element.manager.findFile(it) }

    // Wrapping def lets it parse as a type; def Foo<string> becomes type t = Foo<string>;.
    val fragment = JSExpressionCodeFragmentImpl(element.project, "fragment.ts", "type t = $def;", true, null)
    fragment.context = psiFile
    // Falls back to this when the fragment holds no type alias or the alias has no parsed
    // declaration.
    return fragment.children
             .filterIsInstance<TypeScriptTypeAlias>()
             .firstOrNull()
             ?.parsedTypeDeclaration
             ?.substitute(context)
           ?: this

  }
}
