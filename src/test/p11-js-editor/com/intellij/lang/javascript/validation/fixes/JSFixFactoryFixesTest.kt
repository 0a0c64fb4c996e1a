/*
 * Builds quick fixes directly, applies each to an element found by a text marker in a fresh file,
 * and compares the whole file text afterwards. Within a test, every file goes into the one
 * temporary folder, which is opened once as a project, and a counter gives each file a new name.
 * apply wraps a fix in a problem descriptor and runs it in a write command, as a fix invoked from
 * the editor would run.
 */
package com.intellij.lang.javascript.validation.fixes

import com.intellij.codeInspection.InspectionManager
import com.intellij.codeInspection.LocalQuickFix
import com.intellij.codeInspection.ProblemHighlightType
import com.intellij.lang.javascript.ecmascript6.TypeScriptTypeGuardFixHelper.JSTypeGuardFixData
import com.intellij.lang.javascript.highlighting.JSMethodToImplement
import com.intellij.lang.javascript.inspections.JSMoveToScopeStartIntentionAction
import com.intellij.lang.javascript.psi.JSAssignmentExpression
import com.intellij.lang.javascript.psi.JSExpressionStatement
import com.intellij.lang.javascript.psi.JSFunction
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression
import com.intellij.lang.javascript.psi.JSReferenceExpression
import com.intellij.lang.javascript.psi.JSVariable
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList
import com.intellij.lang.javascript.psi.ecmal4.JSClass
import com.intellij.lang.javascript.psi.types.JSContext
import com.intellij.lang.javascript.psi.types.JSNamedTypeFactory
import com.intellij.lang.javascript.psi.types.JSTypeSource
import com.intellij.lang.javascript.psi.types.primitives.JSStringType
import com.intellij.lang.typescript.inspection.MakeTypeScriptFieldReadonlyFix
import com.intellij.lang.typescript.intentions.TypeScriptAddFileToConfigFix
import com.intellij.lang.typescript.intentions.TypeScriptChangeConstructorAccessRightsFix
import com.intellij.openapi.command.WriteCommandAction
import com.intellij.openapi.project.Project
import com.intellij.openapi.vfs.LocalFileSystem
import com.intellij.psi.PsiElement
import com.intellij.psi.PsiFile
import com.intellij.psi.PsiManager
import com.intellij.psi.util.PsiTreeUtil
import host.Launcher
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import java.nio.file.Files
import java.nio.file.Path

/**
 * The fixes JSFixFactoryImpl builds, each applied on a small file as the host applies a quick fix.
 */
class JSFixFactoryFixesTest {
  @TempDir
  lateinit var folder: Path

  /**
   * The project is lazy because JUnit sets the lateinit folder only after construction, and
   * reading it earlier would throw.
   */
  private val project: Project by lazy { Launcher.run(arrayOf(folder.toString())) {}.project!! }
  /**
   * Names the files f0, f1 and so on in creation order. The config test relies on this: its first
   * file is f0.ts and its second is f1.ts.
   */
  private var count = 0

  /** The file of the text, and the element of the class at the first occurrence of the marker. */
  private fun <T : PsiElement> at(extension: String, text: String, marker: String, type: Class<T>): T {
    val path = Files.writeString(folder.resolve("f${count++}.$extension"), text)
    val file = PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(path)!!)!!
    // findElementAt gives the leaf token at the marker's first character. With strict false,
    // getParentOfType returns that leaf if it already has the type, and otherwise the nearest
    // enclosing element of that type. A missing marker gives -1, no element, and a failing !!.
    return PsiTreeUtil.getParentOfType(file.findElementAt(text.indexOf(marker)), type, false)!!
  }

  private fun apply(fix: LocalQuickFix, element: PsiElement): String {
    val file: PsiFile = element.containingFile
    // The message is empty and both flags are false, meaning the descriptor is neither on-the-fly
    // nor after the end of the line.
    val descriptor = InspectionManager.getInstance(project)
      .createProblemDescriptor(element, "", arrayOf(fix), ProblemHighlightType.GENERIC_ERROR_OR_WARNING, false, false)
    // Fixes change PSI, which the platform permits only inside a write action run as a command.
    WriteCommandAction.runWriteCommandAction(project, null, null, { fix.applyFix(project, descriptor) })
    // The file is captured before the fix runs, because the fix may delete the element itself.
    return file.text
  }

  @Test
  fun `an unread assignment goes, keeping a value with effects, and a destructured name goes alone or with the whole pattern`() {
    val plain = at("js", "x = 1;\nfoo();\n", "x", JSAssignmentExpression::class.java)
    // With false, only this assignment is handled: the statement goes, but its line's newline
    // stays.
    assertEquals("\nfoo();\n", apply(RemoveUnusedAssignmentFix(plain, false), plain))
    val withEffects = at("js", "x = f();\n", "x", JSAssignmentExpression::class.java)
    // The call in the value may have effects, so it survives as an expression statement.
    assertEquals("f();\n", apply(RemoveUnusedAssignmentFix(withEffects, false), withEffects))
    val initializer = at("js", "let y = 2;\n", "y", JSVariable::class.java)
    // For a declaration, only the initializer goes and the variable stays declared.
    assertEquals("let y;\n", apply(RemoveUnusedAssignmentFix(initializer, false), initializer))
    val destructured = at("js", "const {a, b} = o;\n", "a", JSVariable::class.java)
    assertEquals("const {b} = o;\n", apply(RemoveUnusedAssignmentFix(destructured, false), destructured))
    val inArray = at("js", "let [c, d] = o;\n", "c", JSVariable::class.java)
    // An array pattern keeps positions, so c leaves an empty slot and d stays second.
    assertEquals("let [, d] = o;\n", apply(RemoveUnusedAssignmentFix(inArray, false), inArray))
    val allInPattern = at("js", "let [e, f] = g();\n", "e,", JSVariable::class.java)
    // With true, the whole pattern goes, and the call g() is kept because of its effects.
    assertEquals("g();\n", apply(RemoveUnusedAssignmentFix(allInPattern, true), allInPattern))
    val besideOther = at("js", "let [a, b] = o, c = 1;\n", "a,", JSVariable::class.java)
    // The pattern goes, but the other declarator c = 1 of the same statement stays.
    assertEquals("let c = 1;\n", apply(RemoveUnusedAssignmentFix(besideOther, true), besideOther))
    val allAssigned = at("js", "[e, f] = o;\nfoo();\n", "e", PsiElement::class.java)
    assertEquals("\nfoo();\n", apply(RemoveUnusedAssignmentFix(allAssigned, true), allAssigned))
  }

  @Test
  fun `modifier fixes write static, readonly and the constructor's access where they belong`() {
    val method = at("ts", "class A {\n  foo() {}\n}\n", "foo", JSFunction::class.java)
    // static is written before the method name.
    assertEquals("class A {\n  static foo() {}\n}\n", apply(MakeMethodStaticFix(), method))
    val asyncMethod = at("ts", "class A {\n  public async foo() {}\n}\n", "foo", JSFunction::class.java)
    // static goes after the access modifier and before async.
    assertEquals("class A {\n  public static async foo() {}\n}\n", apply(MakeMethodStaticFix(), asyncMethod))
    val privateConstructor = at("ts", "class B {\n  private constructor() {}\n}\n", "constructor", JSFunction::class.java)
    // An existing access modifier is replaced. Where there is none, as in class C, one is written
    // before constructor.
    assertEquals("class B {\n  public constructor() {}\n}\n",
                 apply(TypeScriptChangeConstructorAccessRightsFix(privateConstructor, JSAttributeList.AccessType.PUBLIC), privateConstructor))
    val constructor = at("ts", "class C {\n  constructor() {}\n}\n", "constructor", JSFunction::class.java)
    assertEquals("class C {\n  protected constructor() {}\n}\n",
                 apply(TypeScriptChangeConstructorAccessRightsFix(constructor, JSAttributeList.AccessType.PROTECTED), constructor))
    val decorated = at("ts", "class D {\n  @dec\n  foo() {}\n}\n", "foo", JSFunction::class.java)
    // The visibility goes after the decorator, directly before the name.
    assertEquals("class D {\n  @dec\n  private foo() {}\n}\n", apply(JSSetElementVisibilityFix(decorated, JSAttributeList.AccessType.PRIVATE, null), decorated))
    val property = at("ts", "interface I {\n  x: number;\n}\n", "x", TypeScriptPropertySignature::class.java)
    assertEquals("interface I {\n  readonly x: number;\n}\n", apply(MakeTypeScriptFieldReadonlyFix(property), property))
  }

  @Test
  fun `the implement fix writes the missing interface methods, optional ones only when all are asked for`() {
    val text = "interface I {\n  foo(a: string): void;\n  bar?(): number;\n}\nclass C implements I {\n}\n"
    val required = at("ts", text, "class", JSClass::class.java)
    // Built with false and true, the fix writes only the required foo, unindented, with a body
    // that throws, and skips the optional bar.
    assertEquals(text.replace("class C implements I {\n", "class C implements I {\nfoo(a: string): void {\nthrow new Error(\"Method not implemented.\");\n}\n"),
                 apply(TypeScriptImplementAllMembersFix(required, false, true), required))
    val twoText = "interface I {\n  foo(): void;\n}\ninterface J {\n  foo(): void;\n}\nclass C implements I, J {\n}\n"
    val twice = at("ts", twoText, "class", JSClass::class.java)
    // Two interfaces declaring the same foo yield one implementation, not two.
    assertEquals(twoText.replace("J {\n}", "J {\nfoo(): void {\nthrow new Error(\"Method not implemented.\");\n}\n}"),
                 apply(TypeScriptImplementAllMembersFix(twice, false, true), twice))
    val all = at("ts", text, "class", JSClass::class.java)
    // Built with true and false, the fix writes both methods as abstract declarations without
    // bodies, and bar loses its question mark.
    assertEquals(text.replace("class C implements I {\n", "class C implements I {\nabstract foo(a: string): void;\nabstract bar(): number;\n"),
                 apply(TypeScriptImplementAllMembersFix(all, true, false), all))
  }

  @Test
  fun `the JSDoc implement fix writes the methods into the object literal the problem is on`() {
    val text = "class I {\n  foo(a) {}\n  bar() {}\n}\n/** @implements {I} */\nconst o = {\n  x: 1\n};\n"
    val literal = at("js", text, "x:", JSObjectLiteralExpression::class.java)
    // Every function in this file is a method of I, so the map holds foo then bar, each keyed by
    // name as a simple function.
    val methods = PsiTreeUtil.findChildrenOfType(literal.containingFile, JSFunction::class.java)
      .associateTo(LinkedHashMap()) { JSMethodToImplement.MethodKey(it.name, JSFunction.FunctionKind.SIMPLE) to JSMethodToImplement(it, false, "I") }
    // bar comes before foo in the result even though the map lists foo first, and each body is an
    // empty indented line.
    assertEquals(text.replace("const o = {\n", "const o = {\n  bar() {\n  \n  },\n  foo(a) {\n  \n  },\n"),
                 apply(ImplementJSDocMethodsFix("I", methods), literal))
  }

  @Test
  fun `the added super call passes a rest parameter spread`() {
    val text = "class A {\n  constructor(a, ...rest) {}\n}\nclass B extends A {\n  constructor() {\n  }\n}\n"
    val constructor = at("js", text, "constructor() {", JSFunction::class.java)
    // findChildOfType returns the first function in document order, which is A's constructor.
    val superConstructor = PsiTreeUtil.findChildOfType(constructor.containingFile, JSFunction::class.java)!!
    // This fix runs through invoke on the file rather than through a descriptor, so it gets its
    // own write command here.
    WriteCommandAction.runWriteCommandAction(project, null, null, { AddSuperInvocationFix(constructor, superConstructor).invoke(project, null, constructor.containingFile) })
    // The rest parameter is forwarded as a spread rather than as an array. The only "() {\n" in
    // the text is B's constructor, so only its body gains the four-space-indented call.
    assertEquals(text.replace("() {\n", "() {\n    super(a, ...rest);\n"), constructor.containingFile.text)
  }

  @Test
  fun `type fixes remove and wrap type arguments and guard a use by typeof or instanceof, and a removed statement takes its line along`() {
    val map = at("ts", "let m: Map<string, number>;\n", "Map", TypeScriptSingleType::class.java)
    // All the type arguments go, angle brackets included.
    assertEquals("let m: Map;\n", apply(TypeScriptRemoveGenericArgumentsFix(map), map))
    val number = at("ts", "let p: number;\n", "number", TypeScriptSingleType::class.java)
    assertEquals("let p: Promise<number>;\n", apply(TypeScriptWrapWithGenericTypeFix("Promise", number), number))
    val primitive = at("ts", "x.length;\n", "x", JSReferenceExpression::class.java)
    // A primitive type gives a typeof check against the type's name, and the statement is wrapped
    // in an unindented if block.
    assertEquals("if (typeof x === \"string\") {\nx.length;\n}\n",
                 apply(TypeScriptInsertTypeGuardFix(primitive, JSStringType.STRING_EMPTY_EXPLICIT_TYPE, JSTypeGuardFixData(primitive)), primitive))
    val instance = at("ts", "y.foo();\n", "y", JSReferenceExpression::class.java)
    val foo = JSNamedTypeFactory.createType("Foo", JSTypeSource.EMPTY, JSContext.INSTANCE)
    // A named type gives an instanceof check instead.
    assertEquals("if (y instanceof Foo) {\ny.foo();\n}\n", apply(TypeScriptInsertTypeGuardFix(instance, foo, JSTypeGuardFixData(instance)), instance))
    val statement = at("js", "a();\nb();\nc();\n", "b", JSExpressionStatement::class.java)
    // With true, the removal takes the statement's line break along, so no empty line remains.
    assertEquals("a();\nc();\n", apply(RemoveASTNodeFix("javascript.fix.remove", true, statement, statement), statement))
  }

  @Test
  fun `a declaration moved to the scope start leaves the code before it on its line and the other variables of its statement`() {
    val sameLine = at("js", "foo(); var a = 1;\n", "a =", JSVariable::class.java)
    // The declaration moves to the top of the scope, and foo(); with its trailing space stays
    // behind on the original line.
    assertEquals("var a = 1;\nfoo(); ", apply(JSMoveToScopeStartIntentionAction(true), sameLine))
    val second = at("js", "foo();\nvar a = 1, b = 2;\n", "b", JSVariable::class.java)
    // With false, only b is hoisted, as var b;. The declaration of a stays, b's initializer
    // becomes an assignment, and the comma becomes a semicolon.
    assertEquals("var b;\nfoo();\nvar a = 1; b = 2;\n", apply(JSMoveToScopeStartIntentionAction(false), second))
  }

  @Test
  fun `the config fix adds the file a reference resolves to to the tsconfig files`() {
    val config = Files.writeString(folder.resolve("tsconfig.json"), "{\n  \"files\": [\"f1.ts\"]\n}\n")
    // f0.ts declares g, f1.ts (the file the config takes in) calls it
    val other = at("ts", "export function g() {}\n", "g", PsiElement::class.java).containingFile
    val reference = at("ts", "g();\n", "g", JSReferenceExpression::class.java)
    // The text that apply returns is that of f1.ts and is not used. The config is checked through
    // its own PSI file.
    apply(TypeScriptAddFileToConfigFix(reference, other), reference)
    // f0.ts is appended after the existing entry, with no space after the comma, and the rest of
    // the config text is unchanged.
    assertEquals("{\n  \"files\": [\"f1.ts\",\"f0.ts\"]\n}\n",
                 PsiManager.getInstance(project).findFile(LocalFileSystem.getInstance().findFileByNioFile(config)!!)!!.text)
  }
}
