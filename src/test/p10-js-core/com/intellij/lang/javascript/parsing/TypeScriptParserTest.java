/*
 * Parses TypeScript and TSX text through JSParsingTestUtil.parse and checks node names in the
 * dump, error elements with their offsets, and the PSI read back. It covers declarations, modules
 * and advanced types, and how '<' and '>' split into type arguments, tags, comparisons and shifts.
 * It also covers recovery inside a broken class member, namespace-qualified names, enum member
 * constant values, and one enum member's stub written and read back.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDestructuringElement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptClass;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnum;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptEnumField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptExpressionWithTypeArguments;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptField;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunction;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptInterface;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptSingleType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptEnumFieldImpl;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.stubs.impl.TypeScriptEnumFieldStubImpl;
import com.intellij.lang.javascript.types.TypeScriptEnumFieldElementType;
import com.intellij.lang.javascript.psi.ecma6.impl.TypescriptJSXTypeArgumentsListImpl;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.util.PsiTreeUtil;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import static com.intellij.lang.javascript.parsing.JSParsingTestUtil.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * TypeScript declarations and types parsed in .ts and .tsx files, where "&lt;" is told apart as
 * type arguments or a tag.
 */
class TypeScriptParserTest {
  @Test
  void typeScriptDeclarationsAndTypes() throws Exception {
    // Brings type parameters, an optional property, an index and a method signature, a defaulted
    // type parameter, a tuple in a union, a const enum, an abstract class with a definite field,
    // and a constrained function using keyof and as.
    String text = """
      interface Point<T> { x: T; y?: number; [key: string]: unknown; move(dx: number): void }
      type Pair<A, B = A> = [A, B] | null;
      const enum Color { Red, Green = 2 }
      export abstract class Shape implements Point<number> { x!: number; abstract area(): number; }
      function first<T extends object>(items: T[]): keyof T { return items[0] as keyof T; }
      """;
    // Parsed as .tsx, where '<' could open a tag, yet the generic declarations must parse without
    // error.
    ASTNode root = parse("a.tsx", TypeScriptJSXFileType.INSTANCE, text).getNode();
    String tree = dump(root);
    assertTrue(errors(root).isEmpty(), tree);
    assertEquals(text, root.getText());
    for (String node : new String[]{"TYPESCRIPT_INTERFACE", "TYPE_PARAMETER_LIST", "PROPERTY_SIGNATURE", "INDEX_SIGNATURE",
      "FUNCTION_SIGNATURE", "TYPESCRIPT_TYPE_ALIAS", "UNION_OR_INTERSECTION_TYPE", "TUPLE_TYPE", "TYPE_PARAMETER_DEFAULT",
      "TYPESCRIPT_ENUM", "TYPESCRIPT_ENUM_FIELD", "TYPESCRIPT_CLASS", "TYPESCRIPT_FIELD", "TYPE_ARGUMENT_LIST", "ARRAY_TYPE",
      "TYPE_PARAMETER_CONSTRAINT", "TYPE_OPERATOR", "TYPESCRIPT_AS_EXPRESSION"}) {
      // Searching for the name with a space before and a newline after matches a whole dump line,
      // so TYPESCRIPT_ENUM is not satisfied by a TYPESCRIPT_ENUM_FIELD line.
      assertTrue(tree.contains(" " + node + "\n"), node + " in\n" + tree);
    }
  }

  @Test
  void classesAndInterfacesReadBackAsTheirPsi() throws Exception {
    String text = """
      interface Shape { (scale: number): Shape; area(): number; readonly 'name'?(): string }
      class Base {}
      class Square extends Base implements Shape {
        side: number = 1;
        constructor(side: string);
        constructor(side: number);
        constructor(side: any) {}
        area() { return this.side * this.side; }
      }
      """;
    PsiFile file = parse("s.ts", TypeScriptFileType.INSTANCE, text);
    TypeScriptInterface shape = PsiTreeUtil.findChildOfType(file, TypeScriptInterface.class);
    // The call signature has no name and reads as null, and the quoted 'name' reads without
    // quotes; Arrays.asList is used because it accepts null.
    assertEquals(Arrays.asList(null, "area", "name"),
                 shape.getMembers().stream().map(member -> ((TypeScriptTypeMember)member).getName()).toList());
    List<TypeScriptClass> classes = List.copyOf(PsiTreeUtil.findChildrenOfType(file, TypeScriptClass.class));
    // Classes in document order: Base, then Square.
    TypeScriptClass square = classes.get(1);
    assertEquals("Square", ((PsiNamedElement)square).getName());
    assertEquals(List.of("Base"), Arrays.stream(square.getExtendsList().getExpressions()).map(JSExpression::getText).toList());
    // The extends clause resolves to the Base class itself, and the implements clause to the Shape
    // interface.
    assertArrayEquals(new JSClass[]{classes.get(0)}, square.getSuperClasses());
    assertArrayEquals(new JSClass[]{shape}, square.getImplementedInterfaces());
    List<JSElement> members = square.getMembers();
    assertEquals("side", ((TypeScriptField)members.get(0)).getName());
    TypeScriptFunction[] constructors = square.getConstructors();
    // Two overload signatures and one implementation, in source order.
    assertEquals(3, constructors.length);
    assertTrue(constructors[0].isOverloadDeclaration());
    // getConstructor returns the implementation, the third constructor, whose overload
    // declarations are the first two in order; each declaration's next is the one after it.
    assertSame(constructors[2], square.getConstructor());
    assertTrue(constructors[2].isOverloadImplementation());
    assertEquals(List.of(constructors[0], constructors[1]), constructors[2].getOverloadDeclarations());
    assertSame(constructors[1], constructors[0].getNextOverloadOrImplementation());
    // the base class has no constructor of its own and is a TypeScript class: nothing is taken over
    assertTrue(classes.get(0).getIndirectSuperConstructors().isEmpty());
  }

  @Test
  void modulesAndAdvancedTypesParseWithoutErrors() throws Exception {
    // A declaration file with an ambient module, a dotted namespace, import-equals with require, a
    // type-only import, a conditional type with infer, a mapped type with indexed access, a
    // template literal type, a type predicate and export =.
    String text = """
      declare module "x" { export function f(): void; }
      namespace A.B { export interface C {} }
      import fs = require("fs");
      import type { D } from './d';
      type Cond<T> = T extends Array<infer U> ? U : never;
      type Mapped<T> = { readonly [K in keyof T]?: T[K] };
      type Template = `id-${string}`;
      function isText(x: unknown): x is string { return typeof x === 'string'; }
      export = fs;
      """;
    ASTNode root = parse("d.ts", TypeScriptFileType.INSTANCE, text).getNode();
    String tree = dump(root);
    assertTrue(errors(root).isEmpty(), tree);
    for (String node : new String[]{"TYPESCRIPT_MODULE", "TYPESCRIPT_IMPORT_STATEMENT", "EXTERNAL_MODULE_REFERENCE", "IMPORT_DECLARATION",
      "CONDITIONAL_TYPE", "INFER_TYPE", "MAPPED_TYPE", "INDEXED_ACCESS_TYPE", "TEMPLATE_LITERAL_TYPE", "TYPE_PREDICATE", "EXPORT_ASSIGNMENT"}) {
      assertTrue(tree.contains(" " + node + "\n"), node + " in\n" + tree);
    }
  }

  @Test
  void inferWithAConstraintParsesInTheExtendsOfAConditionalType() throws Exception {
    // infer H carries its own extends constraint inside the tuple on a conditional type's extends
    // side.
    ASTNode root = parse("o.ts", TypeScriptFileType.INSTANCE, "type First<T> = T extends [infer H extends string] ? H : never;\n").getNode();
    assertTrue(errors(root).isEmpty(), dump(root));
  }

  @Test
  void nestedTypeArgumentsCloseAndShiftsStayShifts() throws Exception {
    for (LanguageFileType fileType : new LanguageFileType[]{TypeScriptFileType.INSTANCE, TypeScriptJSXFileType.INSTANCE}) {
      // The type ends with >>> closing three type argument lists, while the second line uses >>
      // and >>> as shifts and > as a comparison.
      String text = "let a: Array<Array<Map<string, number>>> = [];\nlet b = x >> 1 >>> y > z;\n";
      ASTNode root = parse("n." + fileType.getDefaultExtension(), fileType, text).getNode();
      String tree = dump(root);
      assertTrue(errors(root).isEmpty(), tree);
      assertEquals(text, root.getText());
      // Binary expressions come outermost first: ((x >> 1) >>> y) > z gives GT, GTGTGT, GTGT, and
      // the type line adds none, so its >>> was not read as an operator.
      assertEquals(List.of(JSTokenTypes.GT, JSTokenTypes.GTGTGT, JSTokenTypes.GTGT),
                   PsiTreeUtil.findChildrenOfType(root.getPsi(), JSBinaryExpression.class).stream()
                     .map(JSBinaryExpression::getOperationSign).toList(), tree);
    }
  }

  @Test
  void lessThanIsTypeArgumentsOrTag() throws Exception {
    // In .tsx, first<number[]>( is a call's type arguments while <span opens a tag.
    String text = "const a = first<number[]>([1]);\nconst b = <span title={a}/>;\n";
    ASTNode root = parse("b.tsx", TypeScriptJSXFileType.INSTANCE, text).getNode();
    String tree = dump(root);
    assertTrue(errors(root).isEmpty(), tree);
    assertTrue(tree.contains("TYPE_ARGUMENT_LIST"), tree);
    assertTrue(tree.contains("JSX_XML_LITERAL_EXPRESSION"), tree);

    // In .ts, <number>a is a type assertion.
    ASTNode ts = parse("b.ts", TypeScriptFileType.INSTANCE, "const c = <number>a;\n").getNode();
    String tsTree = dump(ts);
    assertTrue(errors(ts).isEmpty() && tsTree.contains("TYPE_ASSERTION"), tsTree);
  }

  @Test
  void lessThanWithoutTypeArgumentsIsAComparisonAndTypeArgumentsAloneAnInstantiation() throws Exception {
    // a < b, (a) < b and a < b > c must stay comparisons, while f<A>; is an instantiation and
    // g<A>(1) a call with type arguments.
    ASTNode root = parse("i.ts", TypeScriptFileType.INSTANCE, "if (a < b) {}\nif ((a) < b) {}\nx = a < b > c;\nf<A>;\ng<A>(1);\n").getNode();
    String tree = dump(root);
    assertTrue(errors(root).isEmpty(), tree);
    // Outermost first: two LT from the ifs, then the assignment counted as a binary EQ holding (a
    // < b) > c, giving GT and then LT.
    assertEquals(List.of(JSTokenTypes.LT, JSTokenTypes.LT, JSTokenTypes.EQ, JSTokenTypes.GT, JSTokenTypes.LT),
                 PsiTreeUtil.findChildrenOfType(root.getPsi(), JSBinaryExpression.class).stream()
                   .map(JSBinaryExpression::getOperationSign).toList(), tree);
    // Only f<A> is an expression with type arguments; g<A>(1) is found as a call with its type
    // arguments in its text.
    assertEquals(List.of("f<A>"), PsiTreeUtil.findChildrenOfType(root.getPsi(), TypeScriptExpressionWithTypeArguments.class).stream()
      .map(PsiElement::getText).toList(), tree);
    assertEquals("g<A>(1)", PsiTreeUtil.findChildOfType(root.getPsi(), JSCallExpression.class).getText(), tree);
  }

  @Test
  void tagTypeArgumentsAreParsedAsTypes() throws Exception {
    // The tag Foo takes two type arguments, the first itself generic.
    String text = "const a = <Foo<Map<string, number>, T[]> a={1}></Foo>;\n";
    ASTNode root = parse("t.tsx", TypeScriptJSXFileType.INSTANCE, text).getNode();
    assertTrue(errors(root).isEmpty(), dump(root));
    TypescriptJSXTypeArgumentsListImpl list = PsiTreeUtil.findChildOfType(root.getPsi(), TypescriptJSXTypeArgumentsListImpl.class);
    // Each type argument keeps its own text, the nested Map<string, number> included.
    assertEquals(List.of("Map<string, number>", "T[]"), Arrays.stream(list.getTypeArguments()).map(PsiElement::getText).toList());
    assertEquals(text, root.getText());
  }

  @Test
  void typeOfADestructuringDeclarationStandsBeforeItsInitializer() throws Exception {
    // A destructuring const takes its type annotation between the pattern and '='.
    ASTNode root = parse("v.ts", TypeScriptFileType.INSTANCE, "const {a}: {a: string} = o;\n").getNode();
    assertTrue(errors(root).isEmpty(), dump(root));
    JSDestructuringElement element = PsiTreeUtil.findChildOfType(root.getPsi(), JSDestructuringElement.class);
    // The type is a direct child of the destructuring element, and the initializer is o.
    assertEquals("{a: string}", PsiTreeUtil.getChildOfType(element, TypeScriptType.class).getText());
    assertEquals("o", element.getInitializer().getText());
  }

  @Test
  @Timeout(value = 5, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
  void importTypesAreTypesAndAMemberThatCannotBeParsedIsAnErrorThatMovesOn() throws Exception {
    // An import type appears as a type parameter constraint and, after typeof, as a qualified type
    // with a type argument.
    String text = "class A { visit<P extends import(\"e\")>(n: P): P; }\ntype U = typeof import(\"./m\").Foo<string>;\n";
    ASTNode root = parse("w.d.ts", TypeScriptFileType.INSTANCE, text).getNode();
    assertTrue(errors(root).isEmpty(), dump(root));
    // Qualified names in document order: the constraint, the parameter and return types P,
    // import("./m").Foo without its type argument, and that argument string.
    assertEquals(List.of("import(\"e\")", "P", "P", "import(\"./m\").Foo", "string"),
                 PsiTreeUtil.findChildrenOfType(root.getPsi(), TypeScriptSingleType.class).stream()
                   .map(TypeScriptSingleType::getQualifiedTypeName).toList(), dump(root));
    // The first member breaks inside import( and again after its signature, yet the following
    // member ok is still parsed as a function.
    ASTNode bad = parse("x.ts", TypeScriptFileType.INSTANCE, "class B { m<P extends import(>(n: P): P; >() ok(): void; }\n").getNode();
    assertEquals(List.of("m", "ok"), PsiTreeUtil.findChildrenOfType(bad.getPsi(), TypeScriptFunction.class).stream()
      .map(TypeScriptFunction::getName).toList(), dump(bad));
    // Errors in order: a string literal and a closing parenthesis expected inside import(, then
    // three identifiers expected.
    assertEquals(List.of("String literal expected", "')' expected", "Identifier expected", "Identifier expected", "Identifier expected"),
                 errors(bad).stream().map(PsiErrorElement::getErrorDescription).toList(), dump(bad));
  }

  @Test
  void optionalMethodsAreMethods() throws Exception {
    // Both m?() and n?<T>() are functions, named without the question mark.
    ASTNode root = parse("o.ts", TypeScriptFileType.INSTANCE, "class A { m?(): void; n?<T>(x: T) {} }\n").getNode();
    assertTrue(errors(root).isEmpty(), dump(root));
    assertEquals(List.of("m", "n"), PsiTreeUtil.findChildrenOfType(root.getPsi(), TypeScriptFunction.class).stream()
      .map(TypeScriptFunction::getName).toList(), dump(root));
  }

  @Test
  void missingTypeIsAnError() throws Exception {
    String text = "let x: = 1;\n";
    ASTNode root = parse("c.tsx", TypeScriptJSXFileType.INSTANCE, text).getNode();
    // The type after the colon is absent; the first error starts at '= 1', offset 7.
    assertEquals(text.indexOf("= 1"), ((ASTNode)errors(root).get(0)).getStartOffset(), dump(root));
  }

  @Test
  void declarationsInANamespaceAreQualifiedByIt() throws Exception {
    PsiFile file = parse("n.ts", TypeScriptFileType.INSTANCE, "namespace N { export interface I {} export class C {} }\nnamespace A.B { class E {} }\nclass D {}\n");
    assertEquals(List.of("N.I", "N.C", "A.B.E", "D"), PsiTreeUtil.findChildrenOfType(file, JSClass.class).stream().map(JSClass::getQualifiedName).toList());
  }

  @Test
  void enumMembersCountOnFromTheMemberBefore() throws Exception {
    // E counts 0, 5, 6; in S, X is a string, Y a negative hex number, Z counts on from -2 to -1, W
    // reads a property and has no constant value, and V after it has none either.
    PsiFile file = parse("e.ts", TypeScriptFileType.INSTANCE, "enum E { A, B = 5, C }\nenum S { X = 'x', Y = -0x2, Z, W = X.length, V }\n");
    List<TypeScriptEnum> enums = List.copyOf(PsiTreeUtil.findChildrenOfType(file, TypeScriptEnum.class));
    assertEquals(List.of("A", "B", "C"), Arrays.stream(enums.get(0).getFields()).map(JSField::getName).toList());
    assertSame(enums.get(0), ((TypeScriptEnumField)enums.get(0).getFields()[2]).getOwner());
    // Enum fields across both enums in document order; a string constant comes back with its
    // quotes.
    assertEquals(Arrays.asList("0", "5", "6", "\"x\"", "-2", "-1", null, null),
                 PsiTreeUtil.findChildrenOfType(file, TypeScriptEnumField.class).stream()
                   .map(field -> field.getConstantValue().getAsString()).toList());
  }

  @Test
  void enumMemberStubIsWrittenAndReadBack() throws Exception {
    PsiFile file = parse("e.ts", TypeScriptFileType.INSTANCE, "enum E { A, B = 5 }\n");
    // B, the member with the explicit value 5.
    TypeScriptEnumField member = List.copyOf(PsiTreeUtil.findChildrenOfType(file, TypeScriptEnumField.class)).get(1);
    TypeScriptEnumFieldElementType type = (TypeScriptEnumFieldElementType)member.getNode().getElementType();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The stub is created with no parent, serialized into a byte array and read back from it.
    type.serialize(type.createStub(member, null), new StubOutputStream(bytes));
    TypeScriptEnumFieldStubImpl read = (TypeScriptEnumFieldStubImpl)type.deserialize(new StubInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
    assertEquals("B", read.getName());
    // The stub read back keeps the name B and creates the implementation PSI class.
    assertInstanceOf(TypeScriptEnumFieldImpl.class, read.createPsi());
  }
}
