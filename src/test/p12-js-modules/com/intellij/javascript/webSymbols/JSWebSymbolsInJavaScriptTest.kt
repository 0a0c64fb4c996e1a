/*
 * Sets up a project whose package.json depends on my-lib, a package whose web-types list JS
 * symbols, properties and string literals. It then exercises the registered completion
 * contributors, symbol reference providers, PSI reference resolution, query executor and type
 * evaluation on files under src. Each test writes its file first. The helpers then run on the EDT
 * inside a read action. complete runs one contributor, chosen by class name, at an offset and
 * collects the rendered item texts. resolve asks one symbol reference provider for references and
 * describes each WebSymbol they resolve to. The unit-test property is set before the project opens
 * and cleared after each test.
 */
package com.intellij.javascript.webSymbols

import com.intellij.codeInsight.completion.CompletionContributor
import com.intellij.codeInsight.completion.CompletionParameters
import com.intellij.codeInsight.completion.CompletionResultSet
import com.intellij.codeInsight.lookup.LookupElementPresentation
import com.intellij.icons.AllIcons
import com.intellij.javascript.webSymbols.references.JSWebSymbolLiteralExpressionReferenceProvider
import com.intellij.javascript.webSymbols.references.JSWebSymbolPropertyReferenceProvider
import com.intellij.javascript.webSymbols.references.JSWebSymbolReferenceExpressionReferenceProvider
import com.intellij.javascript.webSymbols.types.JSWebSymbolsAdditionalType
import com.intellij.lang.javascript.psi.JSLiteralExpression
import com.intellij.lang.javascript.psi.JSProperty
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSType
import com.intellij.lang.javascript.psi.resolve.JSEvaluateContext
import com.intellij.lang.javascript.psi.resolve.JSEvaluationCache
import com.intellij.lang.javascript.psi.stubs.JSImplicitElement
import com.intellij.model.psi.PsiSymbolReferenceHints
import com.intellij.model.psi.PsiSymbolReferenceProvider
import com.intellij.openapi.application.ReadAction
import com.intellij.openapi.extensions.ExtensionPointName
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import com.intellij.webSymbols.WebSymbol
import com.intellij.webSymbols.query.WebSymbolsQueryExecutorFactory
import host.Launcher
import org.junit.jupiter.api.AfterEach
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.BeforeEach
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path
import javax.swing.SwingUtilities

/**
 * The "js/symbols", "js/properties" and "js/string-literals" that a package's web-types contribute are offered
 * in JavaScript code by the registered completion contributors and resolved by the registered symbol reference providers; a
 * reference indexed by a property's name gets their record type from the registered framework handler.
 */
class JSWebSymbolsInJavaScriptTest {
  /**
   * JUnit injects a temporary folder for each test, and open fills it before the test runs.
   */
  @TempDir
  lateinit var root: Path

  private lateinit var project: Project

  @BeforeEach
  fun open() {
    // The app depends on my-lib, and my-lib's package.json names its web-types file.
    Files.writeString(root.resolve("package.json"), """{"name": "app", "dependencies": {"my-lib": "^1.0.0"}}""")
    val myLib = Files.createDirectories(root.resolve("node_modules/my-lib"))
    Files.writeString(myLib.resolve("package.json"), """{"name": "my-lib", "version": "1.0.0", "web-types": "web-types.json"}""")
    // "my-element" is not a valid identifier and "other" shares no prefix with the typed names;
    // both are used to show what gets filtered out.
    Files.writeString(myLib.resolve("web-types.json"), """{"name": "my-lib", "version": "1.0.0", "contributions": {"js": {
      "symbols": [{"name": "myStore"}, {"name": "my-element"}, {"name": "other"}, {"name": "myRouter"}],
      "properties": [{"name": "size"}, {"name": "color"}, {"name": "shape"}],
      "string-literals": [{"name": "primary"}, {"name": "pressed"}, {"name": "secondary"}]}}}""")
    // src must exist before the tests write into it, because findFile and write both resolve names
    // under it.
    Files.createDirectories(root.resolve("src"))
    // The registry manager refreshes its scopes synchronously in unit-test mode, as the query executor expects in tests
    System.setProperty("idea.is.unit.test", "true")
    // the launcher's content scan hands the package.json files to the package.json manager
    project = Launcher.run(arrayOf(root.toString())) {}.project!!
  }

  @AfterEach
  fun close() {
    // Clearing the property keeps the flag from carrying over into other test classes.
    System.clearProperty("idea.is.unit.test")
  }

  @Test
  fun `web-types symbols are offered at bare JavaScript references, not after a qualifier nor in TypeScript`() {
    // The first line is a bare "my" and the second is "my" after a qualifier "b.".
    write("index.js", "my\nb.my;\n")
    write("index.ts", "my\n")
    // my-element is no identifier; other doesn't start with the typed name
    assertEquals(listOf("myStore", "myRouter"), complete("JSWebSymbolSymbolsInRefExpressionCompletionContributor", "index.js", "\nb.my"))
    // The first ";\n" follows "b.my", so this completes after a qualifier.
    assertEquals(emptyList<String>(), complete("JSWebSymbolSymbolsInRefExpressionCompletionContributor", "index.js", ";\n"))
    // Here the caret is after a bare "my", but in a TypeScript file.
    assertEquals(emptyList<String>(), complete("JSWebSymbolSymbolsInRefExpressionCompletionContributor", "index.ts", "\n"))
  }

  @Test
  fun `web-types string literals are offered in strings as they are and at bare names quoted, not at a call`() {
    // "pr" appears three times: inside a string, as a bare name, and as the callee of a call.
    write("index.js", "f(\"pr\");\nx = pr;\npr();\n")
    // The caret is after "pr" inside the string, so items come unquoted and "secondary" drops out
    // for not starting with "pr".
    assertEquals(listOf("primary", "pressed"), complete("JSWebSymbolStringLiteralsCompletionContributor", "index.js", "\");\nx"))
    // This ";\npr(" follows the bare "x = pr", so the items are offered wrapped in double quotes.
    assertEquals(listOf("\"primary\"", "\"pressed\""), complete("JSWebSymbolStringLiteralsCompletionContributor", "index.js", ";\npr("))
    assertEquals(emptyList<String>(), complete("JSWebSymbolStringLiteralsCompletionContributor", "index.js", "();"))
  }

  @Test
  fun `web-types properties are offered after a qualifier and in brackets, not at a bare name`() {
    // "si" appears three times: after "myStore.", as a bracketed string, and as a bare name.
    write("index.js", "myStore.si;\nmyStore[\"si\"];\nsi;\n")
    // The first ";\nmyStore[" follows "myStore.si", so this completes after a qualifier; only
    // "size" starts with "si".
    assertEquals(listOf("size"), complete("JSWebSymbolPropertiesInRefExpressionCompletionContributor", "index.js", ";\nmyStore["))
    assertEquals(listOf("size"), complete("JSWebSymbolPropertiesInRefExpressionCompletionContributor", "index.js", "\"];"))
    // Occurrence 2 of ";\n" is the third one, which follows the bare "si".
    assertEquals(emptyList<String>(), complete("JSWebSymbolPropertiesInRefExpressionCompletionContributor", "index.js", ";\n", 2))
  }

  @Test
  fun `web-types properties are offered as object-literal property names, less those the literal has`() {
    // Each object literal has a name being typed: "s" in o, "c" in p next to an existing color,
    // and "c" in q.
    write("index.js", "const o = {s: 1};\nconst p = {color: 1, c: 2};\nconst q = {c: 3};\n")
    // ": 1};" matches only o's "s: 1};", so the prefix "s" gives size and shape.
    assertEquals(listOf("size", "shape"), complete("JSWebSymbolPropertiesInObjLiteralCompletionContributor", "index.js", ": 1};"))
    // In p the prefix "c" matches only color, which the literal already has, so nothing is left.
    assertEquals(emptyList<String>(), complete("JSWebSymbolPropertiesInObjLiteralCompletionContributor", "index.js", ": 2};"))
    // q lacks color, so the prefix "c" offers it.
    assertEquals(listOf("color"), complete("JSWebSymbolPropertiesInObjLiteralCompletionContributor", "index.js", ": 3};"))
  }

  @Test
  fun `strings, object-literal properties and references naming web-types symbols resolve to them, others to nothing`() {
    write("index.js", "f(\"primary\", \"unknown\", 'size');\nconst o = {size: 1, other: 2};\nmyStore.size;\nsize + 1;\n")
    val literals = resolve<JSLiteralExpression, JSWebSymbolLiteralExpressionReferenceProvider>("\"primary\"", "\"unknown\"", "'size'")
    // The double-quoted "primary" names a web-types string literal, and its range (1,8) skips the
    // opening quote. 'size' names a property, not a string literal, so it resolves to nothing.
    assertEquals(listOf(listOf("primary (my-lib) at (1,8)"), emptyList(), emptyList()), literals)
    val properties = resolve<JSProperty, JSWebSymbolPropertyReferenceProvider>("size: 1", "other: 2")
    // "other" is a web-types symbol, not a property, so as a property name it resolves to nothing.
    assertEquals(listOf(listOf("size (my-lib) at (0,4)"), emptyList()), properties)
    // a bare name is a symbol; after a qualifier, a property
    val references = resolve<JSReferenceExpression, JSWebSymbolReferenceExpressionReferenceProvider>("myStore.", "size;\n", "size + 1")
    // The innermost reference at "size;" is the whole "myStore.size", so the property's range is
    // (8,12). The bare "size" would have to be a symbol, and none has that name.
    assertEquals(listOf(listOf("myStore (my-lib) at (0,7)"), listOf("size (my-lib) at (8,12)"), emptyList()), references)
  }

  @Test
  fun `references naming web-types symbols resolve through the PSI reference contributor to implicit elements of their kind`() {
    write("index.js", "myStore.size;\nunknown;\n")
    // invokeAndWait runs the block on the EDT and returns only after it has finished, so failed
    // assertions inside it surface here.
    SwingUtilities.invokeAndWait {
      ReadAction.run<RuntimeException> {
        val file = findFile("index.js")
        fun at(text: String) = PsiTreeUtil.getParentOfType(file.findElementAt(file.text.indexOf(text)), JSReferenceExpression::class.java, false)!!
        // single fails unless the name resolves to exactly one result.
        val element = resolveWebSymbolsInJSReferenceExpression(at("myStore."))!!.single().element as JSImplicitElement
        assertEquals("myStore" to JSImplicitElement.Type.Variable, element.name to element.type)
        // after a qualifier, a web-types property: a property element
        val property = resolveWebSymbolsInJSReferenceExpression(at("size;"))!!.single().element as JSImplicitElement
        assertEquals("size" to JSImplicitElement.Type.Property, property.name to property.type)
        // An unknown name gives null, not an empty array.
        assertEquals(null, resolveWebSymbolsInJSReferenceExpression(at("unknown")))
      }
    }
  }

  @Test
  fun `completion items of web-types JS symbols and properties get the icon of their kind from the registered customizer`() {
    write("index.js", "x;\n")
    SwingUtilities.invokeAndWait {
      ReadAction.run<RuntimeException> {
        val executor = WebSymbolsQueryExecutorFactory.create(findFile("index.js"))
        // An empty name at position 0 asks for every completion item of the kind in the "js"
        // namespace.
        fun icons(kind: String) = executor.runCodeCompletionQuery("js", kind, "", 0).map { it.name to it.icon }.toSet()
        assertEquals(setOf("myStore", "my-element", "other", "myRouter").map { it to AllIcons.Nodes.Variable }.toSet(), icons("symbols"))
        assertEquals(setOf("size", "color", "shape").map { it to AllIcons.Nodes.Property }.toSet(), icons("properties"))
        // String literals get no icon from the customizer.
        assertEquals(setOf("primary", "pressed", "secondary").map { it to null }.toSet(), icons("string-literals"))
      }
    }
  }

  @Test
  fun `a reference indexed by a web-types property name gets the record of the web-types properties as an additional type`() {
    // The three lines are a bracket access with a known name, a bracket access with an unknown
    // name, and a dot access.
    write("index.js", "myStore[\"size\"];\nmyStore[\"nope\"];\nmyStore.size;\n")
    SwingUtilities.invokeAndWait {
      ReadAction.run<RuntimeException> {
        val file = findFile("index.js")
        fun additionalTypes(text: String): List<JSType> {
          val reference = PsiTreeUtil.getParentOfType(file.findElementAt(file.text.indexOf(text)), JSReferenceExpression::class.java, false)!!
          // Evaluates the reference's type and keeps only the results marked as additional types.
          return JSEvaluationCache.getElementType(reference, JSEvaluateContext(file))!!.results
            .filter { it.isAdditionalType }.map { it.typeOrAdditionalType }
        }
        // A bracket access by "size" gets exactly one additional type, the record built from the
        // web-types properties.
        val record = additionalTypes("myStore[\"size").single() as JSWebSymbolsAdditionalType
        assertEquals(setOf("size", "color", "shape"), record.propertyNames)
        // The signature's member name and the name of its source implicit element are both "size".
        assertEquals("size" to "size", record.findPropertySignature("size")!!.let { it.memberName to (it.memberSource.singleElement as JSImplicitElement).name })
        assertEquals(null, record.findPropertySignature("nope"))
        // An index by an unknown property name gets no additional type.
        assertEquals(emptyList<JSType>(), additionalTypes("myStore[\"nope"))
        // Dot access gets no additional type, even for a known property name.
        assertEquals(emptyList<JSType>(), additionalTypes("myStore.size"))
      }
    }
  }

  /**
   * For each text, the symbols (with their library and range) that the registered provider of type [P] gives the innermost element of
   * type [E] at the text's start in index.js.
   */
  private inline fun <reified E : PsiElement, reified P : PsiSymbolReferenceProvider> resolve(vararg at: String): List<List<String>> {
    // Filled inside invokeAndWait, which returns only after the block has run, so the list is
    // complete when returned.
    val result = ArrayList<List<String>>()
    SwingUtilities.invokeAndWait {
      ReadAction.run<RuntimeException> {
        val file = findFile("index.js")
        val provider = ExtensionPointName<PsiSymbolReferenceProvider>("com.intellij.psi.symbolReferenceProvider").extensionList
          .filterIsInstance<P>().single()
        for (text in at) {
          // Each text is found by its first occurrence. The non-strict search lets the leaf
          // element itself count when it is already of type E.
          val element = PsiTreeUtil.getParentOfType(file.findElementAt(file.text.indexOf(text)), E::class.java, false)!!
          result.add(provider.getReferences(element, object : PsiSymbolReferenceHints {}).map { reference ->
            val symbol = reference.resolveReference().single() as WebSymbol
            "${symbol.name} (${symbol.origin.library}) at ${reference.rangeInElement}"
          })
        }
      }
    }
    return result
  }

  private fun findFile(name: String): PsiFile =
    PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().refreshAndFindFileByNioFile(root.resolve("src").resolve(name))!!)!!

  private fun write(name: String, text: String) {
    // Overwrites any earlier content, so each test sets the file's whole text.
    Files.writeString(root.resolve("src").resolve(name), text)
  }

  /**
   * The items (as shown) that the registered contributor named [contributorName] offers for the word that ends where [before] (its
   * [occurrence]th) starts, on the EDT as completion runs.
   */
  private fun complete(contributorName: String, name: String, before: String, occurrence: Int = 0): List<String> {
    val shown = ArrayList<String>()
    SwingUtilities.invokeAndWait {
      ReadAction.run<RuntimeException> {
        val file = findFile(name)
        // If the text is absent the offset is -1, and the lookup of the element before it fails at
        // the null assertion below.
        var offset = file.text.indexOf(before)
        // Each round finds the next occurrence after the previous one, so occurrence n selects the
        // (n+1)th match.
        repeat(occurrence) { offset = file.text.indexOf(before, offset + 1) }
        // The position is the element just before the caret, which is the last character of the
        // typed word.
        val position = file.findElementAt(offset - 1)!!
        val contributor = ExtensionPointName<CompletionContributor>("com.intellij.completion.contributor").extensionList
          .single { it.javaClass.simpleName == contributorName }
        // the host's default prefix: the identifier characters before the caret
        val prefix = file.text.substring(0, offset).takeLastWhile { Character.isJavaIdentifierPart(it) }
        // The result set's consumer renders each offered element and records the item text it
        // would show.
        contributor.fillCompletionVariants(CompletionParameters(position, file, offset), CompletionResultSet(prefix) {
          shown.add(LookupElementPresentation().also { presentation -> it.renderElement(presentation) }.itemText!!)
        })
      }
    }
    return shown
  }
}
