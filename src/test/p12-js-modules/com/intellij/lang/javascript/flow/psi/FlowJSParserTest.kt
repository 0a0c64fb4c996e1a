/*
 * Parses Flow source into PSI files of the FLOW_JS language inside a host project, then checks
 * which element types cover which source text. The helper project starts a host on the temp
 * folder, and parse creates an in-memory "a.js.flow" file from the given text. The helper nodes
 * walks the AST depth-first and collects every node of a given element type, and texts maps those
 * nodes to their source. The tests cover typed functions and maybe types, Flow-only declaration
 * forms, the error for a misspelled %checks, type casts in parentheses, and class fields with
 * variance signs.
 */
package com.intellij.lang.javascript.flow.psi

import com.intellij.lang.ASTNode
import com.intellij.lang.ecmascript6.ES6StubElementTypes
import com.intellij.lang.javascript.JSStubElementTypes
import com.intellij.lang.javascript.JavaScriptSupportLoader
import com.intellij.lang.javascript.flow.FlowJSElementTypes
import com.intellij.lang.javascript.flow.psi.impl.FlowJSTypeCastImpl
import com.intellij.lang.javascript.psi.JSParenthesizedExpression
import com.intellij.lang.javascript.psi.ecma6.FlowJSFunction
import com.intellij.lang.javascript.psi.ecma6.FlowJSMaybeType
import com.intellij.lang.typescript.TypeScriptStubElementTypes
import com.intellij.openapi.project.Project
import com.intellij.psi.PsiErrorElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiFileFactory
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertTrue
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Path

class FlowJSParserTest {
  @Test
  fun `a Flow file with a typed function parses to Flow's nodes`(@TempDir folder: Path) {
    val file = parse(project(folder), "// @flow\n" +
                             "type Point = { x: number, y?: string };\n" +
                             "function area<T>(p: Point, scale: ?number = 1): number { return p.x; }\n")

    // The file takes the language that parse passes to the factory.
    assertEquals(JavaScriptSupportLoader.FLOW_JS, file.language)
    // The file's text is the failure message, so a parse error shows the input it came from.
    assertTrue(PsiTreeUtil.findChildrenOfType(file, PsiErrorElement::class.java).isEmpty(), file.text)
    // A type alias is built with the shared JS stub element type, and the parameter list below
    // with the TypeScript one, rather than with Flow-only types.
    assertEquals(listOf("type Point = { x: number, y?: string };"), texts(file, JSStubElementTypes.TYPESCRIPT_TYPE_ALIAS))
    assertEquals(listOf("function area<T>(p: Point, scale: ?number = 1): number { return p.x; }"),
                 texts(file, FlowJSElementTypes.FLOW_JS_FUNCTION))
    assertEquals(listOf("(p: Point, scale: ?number = 1)"), texts(file, TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER_LIST))
    // Only "?number" is a maybe type; the default "= 1" is outside it.
    assertEquals(listOf("?number"), texts(file, FlowJSElementTypes.MAYBE_TYPE))
    // Flow's element types build Flow's PSI
    assertEquals(listOf("area"), PsiTreeUtil.findChildrenOfType(file, FlowJSFunction::class.java).map { it.name })
    assertEquals(listOf("?number"), PsiTreeUtil.findChildrenOfType(file, FlowJSMaybeType::class.java).map { it.text })
  }

  @Test
  fun `Flow's own forms parse, and a predicate without checks is an error`(@TempDir folder: Path) {
    val project = project(folder)
    // The ten lines cover these forms: a declared function with bare parameter types, an opaque
    // type, an exact object type with variance and a spread, an arrow function type, a %checks
    // predicate, nested generics next to a >> shift, import type, an interface with a method
    // signature and a variant optional property, a declare module holding module.exports, and a
    // declared default export.
    val file = parse(project, "declare function f(string, number): void;\n" +
                             "opaque type Id: string = string;\n" +
                             "type Exact = {| +a: number, ...Point |};\n" +
                             "type Callback = string => void;\n" +
                             "function isString(x: mixed): boolean %checks { return typeof x === 'string'; }\n" +
                             "const grid: Array<Array<number>> = [[size >> 1]];\n" +
                             "import type { Point } from './point';\n" +
                             "export interface Shape<T> extends Base<T> { area(): number; +name?: string }\n" +
                             "declare module 'm' { declare export function g(): void; declare module.exports: { g: () => void }; }\n" +
                             "declare export default (x: number) => string;\n")

    assertTrue(PsiTreeUtil.findChildrenOfType(file, PsiErrorElement::class.java).isEmpty(), file.text)
    // a declared function's parameters may be bare types
    val declared = nodes(file.node, FlowJSElementTypes.FLOW_JS_FUNCTION).first()
    assertEquals(listOf("string", "number"), nodes(declared, JSStubElementTypes.FORMAL_PARAMETER).map { it.text })
    // an exact object type, with a variance sign and a spread
    assertEquals(listOf("...Point"), texts(file, FlowJSElementTypes.OBJECT_TYPE_SPREAD))
    assertTrue(texts(file, TypeScriptStubElementTypes.OBJECT_TYPE).contains("{| +a: number, ...Point |}"))
    // The three function types in order come from Callback, from the module.exports object and
    // from the default export. The interface's area(): number is a signature instead.
    assertEquals(listOf("string => void", "() => void", "(x: number) => string"), texts(file, FlowJSElementTypes.FLOW_FUNCTION_TYPE))
    assertEquals(listOf("%checks"), texts(file, FlowJSElementTypes.TYPE_PREDICATE))
    assertEquals(listOf("area(): number"), texts(file, FlowJSElementTypes.FLOW_FUNCTION_SIGNATURE))
    assertEquals(1, texts(file, FlowJSElementTypes.FLOW_MODULE).size)
    // Only these two count as declare-export declarations; the declare export function inside the
    // module is not one of them.
    assertEquals(listOf("declare module.exports: { g: () => void };", "declare export default (x: number) => string;"),
                 texts(file, FlowJSElementTypes.DECLARE_EXPORT_DECLARATION))

    // The misspelled predicate keyword gives exactly one error element, with this description.
    val wrong = parse(project, "function g(x: mixed): boolean %check { return true; }\n")
    assertEquals(listOf("'checks' expected"),
                 PsiTreeUtil.findChildrenOfType(wrong, PsiErrorElement::class.java).map { it.errorDescription })
  }

  @Test
  fun `a type cast in parentheses and class fields with variance parse`(@TempDir folder: Path) {
    val file = parse(project(folder), "const n = ((value: any): number);\n" +
                                      "const v = (a ? b : c);\n" +
                                      "class Box<T> { +item: T; static -count: number = 0; get(): T { return this.item; } }\n")

    assertTrue(PsiTreeUtil.findChildrenOfType(file, PsiErrorElement::class.java).isEmpty(), file.text)
    // Both the whole cast and its inner "value: any" carry TYPE_CAST. nodes yields a parent before
    // its children, so the outer one comes first.
    assertEquals(listOf("(value: any): number", "value: any"), texts(file, FlowJSElementTypes.TYPE_CAST))
    // The first parenthesized expression is the one around the cast, and it holds the cast PSI.
    // The later "(a ? b : c)" is plain.
    assertTrue(PsiTreeUtil.findChildrenOfType(file, JSParenthesizedExpression::class.java).first().innerExpression is FlowJSTypeCastImpl)
    // Both fields keep their variance sign inside the field statement, with or without static, and
    // the method get is not one of them.
    assertEquals(listOf("+item: T;", "static -count: number = 0;"), texts(file, ES6StubElementTypes.FIELD_STATEMENT))
  }

  private fun project(folder: Path): Project = Launcher.run(arrayOf(folder.toString())) {}.project!!

  private fun parse(project: Project, text: String): PsiFile =
    PsiFileFactory.getInstance(project).createFileFromText("a.js.flow", JavaScriptSupportLoader.FLOW_JS, text)!!

  private fun texts(file: PsiFile, type: Any): List<String> = nodes(file.node, type).map { it.text }

  /**
   * Includes the node itself when its element type equals type, then recurses into each child via
   * firstChildNode and treeNext. This gives a pre-order list with every ancestor before its
   * descendants. type is Any, so element types from different holder classes can be passed and are
   * compared with ==.
   */
  private fun nodes(node: ASTNode, type: Any): List<ASTNode> =
    (if (node.elementType == type) listOf(node) else emptyList()) +
    generateSequence(node.firstChildNode) { it.treeNext }.flatMap { nodes(it, type) }
}
