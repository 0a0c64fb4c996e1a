package com.intellij.javascript.webSymbols.nodejs

import com.intellij.openapi.util.UserDataHolderEx
import com.intellij.psi.PsiElement
import com.intellij.webSymbols.WebSymbolTypeSupport
import com.intellij.webSymbols.webTypes.WebTypesJsonOrigin
import com.intellij.webSymbols.webTypes.WebTypesSymbol
import com.intellij.webSymbols.webTypes.json.SourceBase
import com.intellij.webSymbols.webTypes.json.WebTypes
import javax.swing.Icon

/**
 * The origin of symbols read from a web-types file: its library, the version given, and how its types, sources and
 * icons are resolved.
 */
class WebTypesJsonOriginImpl(
  webTypes: WebTypes,
  val typeSupport: WebSymbolTypeSupport?,
  val sourceSymbolLocationResolver: ((SourceBase) -> WebTypesSymbol.Location?)? = null,
  val qualifiedNamesForSourceSymbolsResolver: ((WebTypesSymbol.Location, UserDataHolderEx) -> PsiElement?)? = null,
  val iconLoaderResolver: ((String) -> Icon?)? = null,
  private val apiVersion: String?,
) : WebTypesJsonOrigin {

  private val library: String? = webTypes.name

  override fun getLibrary(): String? = library

  override fun getVersion(): String? = apiVersion
}
