/*
 * A JS type that names a symbol exported from a module, falling back to a global with the same
 * name, and is resolved only when substituted. Substitution resolves against the file of the
 * source element and replaces this type with the JS type of the found entity; when nothing is
 * found, the type stays itself. Type text prefers that substituted type and otherwise prints the
 * reference itself. Equality and hashing look only at symbol and module, never at the source.
 */
package com.intellij.javascript.webSymbols.types

import com.intellij.javascript.webSymbols.JSSymbolResolver
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSType.TypeTextFormat
import com.intellij.lang.javascript.psi.JSTypeOwner
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext
import com.intellij.lang.javascript.psi.JSTypeTextBuilder
import com.intellij.lang.javascript.psi.ecma6.JSTypedEntity
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil
import com.intellij.lang.javascript.psi.types.JSCodeBasedType
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.typescript.resolve.TypeScriptClassResolver
import com.intellij.util.ProcessingContext
import com.intellij.webSymbols.webTypes.WebTypesSymbol

class JSModuleOrGlobalSymbolRefType(source: JSTypeSource, val symbol: String, val module: String) :
  JSTypeBaseImpl(source), JSCodeBasedType {

  override fun copyWithNewSource(newSource: JSTypeSource): JSType {
    return JSModuleOrGlobalSymbolRefType(newSource, symbol, module)
  }

  override fun hashCodeImpl(): Int {
    // Source is left out, so copies made by copyWithNewSource hash the same as the type they came
    // from.
    return symbol.hashCode() * 31 + module.hashCode()
  }

  override fun isEquivalentToWithSameClass(rType: JSType, context: ProcessingContext?, allowResolve: Boolean): Boolean =
    rType is JSModuleOrGlobalSymbolRefType && symbol == rType.symbol && module == rType.module

  override fun buildTypeTextImpl(format: TypeTextFormat, builder: JSTypeTextBuilder) {
    // SIMPLE format never triggers resolution; in the other formats the result counts only when it
    // is a different type.
    val substituted = if (format != TypeTextFormat.SIMPLE)
      substitute().takeIf {
        it != this
      }
    else null
    when {
      substituted != null ->
        substituted.buildTypeText(format, builder)
      // Unresolved PRESENTABLE text is just the symbol name; other formats give an expression such
      // as import('lib').Foo ?? Foo.
      format == TypeTextFormat.PRESENTABLE ->
        builder.append(symbol)
      else ->
        builder.append("import('").append(module).append("').").append(symbol)
          .append(" ?? ").append(symbol)
    }
  }

  override fun substituteImpl(context: JSTypeSubstitutionContext): JSType {
    // Without a source element there is no file to resolve against.
    val element = sourceElement
                  ?: return this
    val contextPaths = listOf(element.containingFile.virtualFile)
    // For example, module "./util" with symbol Foo is looked up as a file export relative to the
    // containing file, while "vue" is looked up as a module export.
    val location = if (module.startsWith("./"))
      WebTypesSymbol.FileExport(module, symbol, contextPaths)
    else
      WebTypesSymbol.ModuleExport(module, symbol)
    // If the module lookup fails, the first global element whose qualified name equals the symbol
    // is used.
    val target = JSSymbolResolver.resolveSymbol(location, element.project, contextPaths)
      .value
                 ?: TypeScriptClassResolver.getInstance().findGlobalElementsByQName(
                   element.project, symbol, JSResolveUtil.getJavaScriptSymbolsResolveScope(element.project))
                   .firstOrNull()
    return when (target) {
      null -> this
      is JSTypedEntity -> target.jsType ?: this
      is JSTypeOwner -> target.jsType ?: this
      else -> this
    }
  }
}
