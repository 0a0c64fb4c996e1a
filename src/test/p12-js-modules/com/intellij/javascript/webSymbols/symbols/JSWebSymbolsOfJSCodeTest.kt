package com.intellij.javascript.webSymbols.symbols

import com.intellij.javascript.webSymbols.jsKind
import com.intellij.javascript.webSymbols.jsType
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.util.containers.Stack
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.js.WebSymbolJsKind
import com.intellij.webSymbols.query.WebSymbolsListSymbolsQueryParams
import com.intellij.webSymbols.query.WebSymbolsNameMatchQueryParams
import com.intellij.webSymbols.query.WebSymbolsQueryExecutorFactory
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * A variable of JavaScript code as a web symbol in js/symbols, its type's members as its js/properties (an optional
 * property's type taking undefined), matched by name and found again through their pointers.
 */
class JSWebSymbolsOfJSCodeTest {
  @Test
  fun `a variable's symbol gives the properties of its declared type`(@TempDir root: Path) {
    val text = "let point: { x: number; y?: string; inner: { z: string } } = null;\nlet loose = 1;\n"
    val vFile = LocalFileSystem.getInstance().refreshAndFindFileByNioFile(Files.writeString(root.resolve("a.ts"), text))!!
    val project = Launcher.run(arrayOf(root.toString())) {}.project!!
    ReadAction.run<RuntimeException> {
      val variables = PsiTreeUtil.findChildrenOfType(PsiManager.getInstance(project).findFile(vFile)!!, JSVariable::class.java)
        .associateBy { it.name }
      val point = variables.getValue("point").asWebSymbol()
      assertEquals(listOf("point", WebSymbol.JS_SYMBOLS, WebSymbolJsKind.Variable), listOf(point.name, point.qualifiedKind, point.jsKind))

      val properties = point.getJSPropertySymbols(WebSymbol.JS_PROPERTIES)
      assertEquals(listOf("x" to WebSymbolJsKind.Property, "y" to WebSymbolJsKind.Property, "inner" to WebSymbolJsKind.Property),
                   properties.map { it.name to it.jsKind })
      assertEquals(emptyList<JSPropertySymbol>(), point.getJSPropertySymbols(WebSymbol.JS_SYMBOLS))
      // a property is itself a scope of its type's properties; its pointer finds it again through the variable's
      val inner = properties[2]
      assertEquals(listOf("z"), inner.getSymbols(WebSymbol.JS_PROPERTIES, object : WebSymbolsListSymbolsQueryParams {}, Stack())
        .map { (it as WebSymbol).name })
      assertEquals(inner, inner.createPointer().dereference())
      assertEquals(point, point.createPointer().dereference())

      val executor = WebSymbolsQueryExecutorFactory.create(variables.getValue("point"))
      fun typeTexts(symbols: List<WebSymbol>) = symbols.map { it.name to it.jsType?.getTypeText(JSType.TypeTextFormat.PRESENTABLE) }
      assertEquals(listOf("z" to "string"), typeTexts(
        inner.getMatchingSymbols(WebSymbol.JS_PROPERTIES.withName("z"), WebSymbolsNameMatchQueryParams { executor }, Stack())))
      // an optional property's type takes undefined
      assertEquals(listOf("y" to "string | undefined"), typeTexts(point.getMatchingJSPropertySymbols("y", executor.namesProvider)))
      // a record type without that member or an indexer rules the name out; a type that is no record can't, so the property is untyped
      assertEquals(emptyList<Pair<String, String?>>(), typeTexts(point.getMatchingJSPropertySymbols("w", executor.namesProvider)))
      assertEquals(listOf("w" to null), typeTexts(variables.getValue("loose").asWebSymbol().getMatchingJSPropertySymbols("w", null)))
    }
  }
}
