/*
 * Parses TypeScript snippets into fresh syntax trees and pushes chosen nodes through their element
 * types: PSI from the node, a stub from the PSI, the stub written to bytes and read back, and PSI
 * rebuilt from the read stub. Each test checks the rebuilt PSI class and element type, and the
 * names, flags or module texts the stub keeps. For some types it also checks whether a stub is
 * created or a symbol is indexed at all. parseTs gives the tree, find locates nodes by debug name
 * and optional exact text, and readStub reads a child stub under a read parent before the parent
 * is asked for it.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.ES6ExportDeclaration;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionProperty;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptNewExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptUnionOrIntersectionType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTupleMember;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeParameter;
import com.intellij.lang.javascript.psi.types.JSIntersectionType;
import com.intellij.lang.javascript.psi.types.JSUnionType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptGlobalModuleExportDeclaration;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeofType;
import com.intellij.lang.javascript.psi.types.JSTypeofTypeImpl;
import com.intellij.lang.javascript.psi.types.TypeScriptTypeOfJSTypeImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassExpressionImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptCallSignatureImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptEnumImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptExportAssignmentImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionExpressionImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionPropertyImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptNewExpressionImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionSignatureImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptGlobalModuleExportDeclarationImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptIndexSignatureImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImportStatementImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptInterfaceImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptModuleImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptParameterImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptParameterListImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptPropertySignatureImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptThisTypeImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTupleTypeImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTupleMemberImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeParameterConstraintImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeParameterDefaultImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeAliasImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeArgumentListImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeParameterListImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptVariableImpl;
import com.intellij.lang.javascript.psi.impl.JSVariableBaseImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.psi.stubs.JSVariableStub;
import com.intellij.lang.javascript.types.JSAttributeListElementType;
import com.intellij.lang.javascript.types.TypeScriptEnumElementType;
import com.intellij.lang.javascript.types.TypeScriptExportAssignmentElementType;
import com.intellij.lang.javascript.types.TypeScriptFunctionElementType;
import com.intellij.lang.javascript.types.TypeScriptImportStatementElementType;
import com.intellij.lang.javascript.types.TypeScriptInterfaceElementType;
import com.intellij.lang.javascript.types.TypeScriptModuleElementType;
import com.intellij.lang.javascript.types.TypeScriptThisTypeElementType;
import com.intellij.lang.javascript.types.TypeScriptTupleTypeElementType;
import com.intellij.lang.javascript.types.TypeScriptTypeAliasElementType;
import com.intellij.lang.javascript.types.TypeScriptTypeArgumentListElementType;
import com.intellij.lang.javascript.types.TypeScriptTypeParameterListElementType;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiNamedElement;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.lang.typescript.TypeScriptStubElementTypes;
import com.intellij.lang.typescript.psi.TypeScriptExternalModuleReference;
import com.intellij.lang.typescript.psi.impl.TypeScriptExternalModuleReferenceImpl;
import host.HostProject;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * TypeScript declarations (classes, class expressions and external module references through their registered element types,
 * an ambient module keeping its name, export as namespace), modifier lists, a typeof type's reference, union and intersection types,
 * type nodes, parameters, type parameter constraints and defaults, tuple members, function expressions, object methods, new expressions
 * and type parameter and argument lists get their PSI and stubs from their element types; a type argument list
 * is kept in the stub tree only under a stubbed parent. PSI built from a read stub takes names and module texts from it.
 */
class TypeScriptStubsTest {
  @Test
  void declarationsAndTypeListsBuildPsiAndStubs() throws Exception {
    // The source has one node of each declaration kind below. The type argument list sits on a
    // local variable inside a block, which the last check relies on.
    ASTNode root = parseTs("import fs = require(\"fs\");\n{ let m: Map<string, number>; }\nfunction f<T>(t: T) {}\n" +
                           "interface I {}\nenum E { A }\ntype A = string;\nnamespace N {}\nexport = fs;\nclass C {}\nconst D = class {};\n");
    // Each key finds its node by its own debug name. Map.of gives no iteration order, which does
    // not matter because each entry is checked on its own.
    Map<JSStubElementType, Class<?>> psiClasses = Map.of(
      new TypeScriptImportStatementElementType(), TypeScriptImportStatementImpl.class,
      new TypeScriptTypeParameterListElementType(), TypeScriptTypeParameterListImpl.class,
      new TypeScriptInterfaceElementType(), TypeScriptInterfaceImpl.class,
      new TypeScriptEnumElementType(), TypeScriptEnumImpl.class,
      new TypeScriptTypeAliasElementType(), TypeScriptTypeAliasImpl.class,
      new TypeScriptModuleElementType(), TypeScriptModuleImpl.class,
      new TypeScriptExportAssignmentElementType(), TypeScriptExportAssignmentImpl.class,
      new TypeScriptFunctionElementType(), TypeScriptFunctionImpl.class,
      JSStubElementTypes.TYPESCRIPT_CLASS, TypeScriptClassImpl.class,
      JSStubElementTypes.TYPESCRIPT_CLASS_EXPRESSION, TypeScriptClassExpressionImpl.class);
    for (Map.Entry<JSStubElementType, Class<?>> entry : psiClasses.entrySet()) {
      // The instance check runs on the PSI rebuilt from the read stub, not on the parsed PSI.
      assertInstanceOf(entry.getValue(), writeAndRead(entry.getKey(), find(root, entry.getKey().getDebugName())));
    }
    ASTNode declarations = parseTs("declare module \"m\" {}\nexport = Lib;\nexport as namespace Lib;\n");
    // The external module text read from the stub keeps its quotes: "m", not m.
    assertEquals("\"m\"", ((TypeScriptModuleImpl)writeAndRead(new TypeScriptModuleElementType(), find(declarations, "TYPESCRIPT_MODULE"))).getExternalModuleText());
    ASTNode globalExport = find(declarations, "TYPESCRIPT_GLOBAL_MODULE_EXPORT");
    // The export-as-namespace declaration lists the whole file as the single module it exports.
    assertEquals(List.of(declarations.getPsi()), ((TypeScriptGlobalModuleExportDeclaration)globalExport.getPsi()).getModules());
    assertInstanceOf(TypeScriptGlobalModuleExportDeclarationImpl.class, writeAndRead(JSStubElementTypes.TYPESCRIPT_GLOBAL_MODULE_EXPORT, globalExport));
    assertEquals("export = Lib;", find(declarations, "EXPORT_ASSIGNMENT").getText());
    ASTNode moduleReference = find(root, "EXTERNAL_MODULE_REFERENCE");
    assertInstanceOf(TypeScriptExternalModuleReferenceImpl.class, writeAndRead(TypeScriptStubElementTypes.EXTERNAL_MODULE_REFERENCE, moduleReference));
    // The reference text is the quoted string inside require(...), quotes included.
    assertEquals("\"fs\"", ((TypeScriptExternalModuleReference)moduleReference.getPsi()).getReferenceText());

    TypeScriptTypeArgumentListElementType argumentListType = new TypeScriptTypeArgumentListElementType();
    ASTNode argumentList = find(root, "TYPE_ARGUMENT_LIST");
    assertEquals("<string, number>", argumentList.getText());
    // Writing and reading works on this node regardless; shouldCreateStub below decides separately
    // whether a tree would keep the stub.
    assertInstanceOf(TypeScriptTypeArgumentListImpl.class, writeAndRead(argumentListType, argumentList));
    // its parent, the type reference of a variable local to a block, is kept in the syntax tree only
    assertFalse(argumentListType.shouldCreateStub(argumentList));
  }

  @Test
  void membersOfAnInterfaceAreWrittenAsStubsAndReadBack() throws Exception {
    // The source has one of each interface member kind, plus an object-type member q inside a
    // function body for the negative check at the end.
    ASTNode root = parseTs("interface I {\n  (x: number): string;\n  m(a: string): void;\n  readonly p?: number;\n  [key: string]: any;\n}\n" +
                           "function f() { let o: { q: string }; }\n");
    Map<JSStubElementType, Class<?>> psiClasses = Map.of(
      JSStubElementTypes.CALL_SIGNATURE, TypeScriptCallSignatureImpl.class,
      JSStubElementTypes.FUNCTION_SIGNATURE, TypeScriptFunctionSignatureImpl.class,
      TypeScriptStubElementTypes.PROPERTY_SIGNATURE, TypeScriptPropertySignatureImpl.class,
      TypeScriptStubElementTypes.INDEX_SIGNATURE, TypeScriptIndexSignatureImpl.class);
    for (Map.Entry<JSStubElementType, Class<?>> entry : psiClasses.entrySet()) {
      // The first node with this debug name lies in the interface, since the interface comes
      // before the function.
      ASTNode member = find(root, entry.getKey().getDebugName());
      assertTrue(entry.getKey().shouldCreateStub(member), member.getText());
      PsiElement read = writeAndRead(entry.getKey(), member);
      assertInstanceOf(entry.getValue(), read);
      assertSame(entry.getKey(), ((StubBasedPsiElement<?>)read).getElementType());
    }
    // These checks use the parsed PSI. The interface member p is the first PROPERTY_SIGNATURE in
    // source order, ahead of q.
    TypeScriptPropertySignatureImpl property = (TypeScriptPropertySignatureImpl)find(root, "PROPERTY_SIGNATURE").getPsi();
    assertEquals("p", property.getName());
    assertEquals("number", property.getJSType().getTypeText());
    TypeScriptIndexSignatureImpl index = (TypeScriptIndexSignatureImpl)find(root, "INDEX_SIGNATURE").getPsi();
    // For [key: string]: any, the parts split into the name key, the key type string and the
    // member type any.
    assertEquals("key", index.getParameterNameElement().getText());
    assertEquals("string", index.getMemberParameterType().getTypeText());
    assertEquals("any", index.getMemberType().getTypeText());
    // a member of an object type inside a function body is kept in the syntax tree only
    assertFalse(TypeScriptStubElementTypes.PROPERTY_SIGNATURE.shouldCreateStub(find(root, "PROPERTY_SIGNATURE", "q: string")));
  }

  @Test
  void parametersOfADeclaredFunctionAreWrittenAsStubsAndReadBack() throws Exception {
    // Only the file name changes to a .d.ts one; the file type stays TypeScript. The function has
    // a plain and a rest parameter, and the constructor has a modified parameter and a plain one.
    ASTNode root = parseTs("a.d.ts", "declare function f(a: string, ...rest: number[]): void;\n" +
                                     "declare class C { constructor(private x: number, y: string); }\n");
    JSStubElementType listType = TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER_LIST;
    // The text filter picks the function's list, because the constructor's list has the same debug
    // name.
    ASTNode list = find(root, listType.getDebugName(), "(a: string, ...rest: number[])");
    assertTrue(listType.shouldCreateStub(list));
    PsiElement readList = writeAndRead(listType, list);
    assertInstanceOf(TypeScriptParameterListImpl.class, readList);
    assertSame(listType, ((StubBasedPsiElement<?>)readList).getElementType());
    JSParameterListElement[] parameters = ((JSParameterList)list.getPsi()).getParameters();
    assertEquals(2, parameters.length);
    JSStubElementType parameterType = TypeScriptStubElementTypes.TYPESCRIPT_PARAMETER;
    for (int i = 0; i < parameters.length; i++) {
      PsiElement read = writeAndRead(parameterType, parameters[i].getNode());
      assertInstanceOf(TypeScriptParameterImpl.class, read);
      assertSame(parameterType, ((StubBasedPsiElement<?>)read).getElementType());
      // The rest parameter reads back under its name alone, without the dots.
      assertEquals(List.of("a", "rest").get(i), ((JSParameter)read).getName());
    }
    assertTrue(((JSParameter)parameters[1]).isRest());
    // only a constructor parameter that declares a field goes into the symbol index
    ASTNode constructorParameters = find(root, listType.getDebugName(), "(private x: number, y: string)");
    JSParameterListElement[] fieldAndPlain = ((JSParameterList)constructorParameters.getPsi()).getParameters();
    // x carries the private modifier; y carries none, and a belongs to the declared function
    // rather than to a constructor.
    assertTrue(parameterType.shouldIndexSymbol(fieldAndPlain[0]));
    assertFalse(parameterType.shouldIndexSymbol(fieldAndPlain[1]));
    assertFalse(parameterType.shouldIndexSymbol(parameters[0]));
  }

  @Test
  void unionAndIntersectionTypesKeepTheirKindInTheStubAndJoinTheirMembers() throws Exception {
    ASTNode root = parseTs("type U = null | string | number;\ntype I = A & B;\n");
    JSStubElementType type = TypeScriptStubElementTypes.UNION_OR_INTERSECTION_TYPE;
    ASTNode union = find(root, type.getDebugName(), "null | string | number");
    ASTNode intersection = find(root, type.getDebugName(), "A & B");
    assertTrue(type.shouldCreateStub(union));
    // Union and intersection share one element type, so the kind has to travel in the stub. The
    // two read-backs check it both ways.
    TypeScriptUnionOrIntersectionType readUnion = (TypeScriptUnionOrIntersectionType)writeAndRead(type, union);
    assertTrue(readUnion.isUnionType());
    assertFalse(readUnion.isIntersectionType());
    TypeScriptUnionOrIntersectionType readIntersection = (TypeScriptUnionOrIntersectionType)writeAndRead(type, intersection);
    assertTrue(readIntersection.isIntersectionType());
    assertFalse(readIntersection.isUnionType());

    TypeScriptUnionOrIntersectionType unionPsi = (TypeScriptUnionOrIntersectionType)union.getPsi();
    // getTypes returns all three written members, null included; only calculateType below changes
    // their order.
    assertEquals(3, unionPsi.getTypes().length);
    JSType unionType = unionPsi.calculateType();
    assertInstanceOf(JSUnionType.class, unionType);
    // null and undefined members go last
    assertEquals("string | number | null", unionType.getTypeText());
    JSType intersectionType = ((TypeScriptUnionOrIntersectionType)intersection.getPsi()).calculateType();
    assertInstanceOf(JSIntersectionType.class, intersectionType);
    assertEquals("A & B", intersectionType.getTypeText());
  }

  @Test
  void modifiersOfAttributeListSurviveWriteAndRead() throws Exception {
    // The field carries two modifiers, so both flags are checked after the round trip, along with
    // one flag left unset.
    ASTNode root = parseTs("class A {\n  static abstract x = 1;\n}\n");
    // The text filter skips any other attribute list that comes earlier in source order.
    ASTNode modifiers = find(root, "ATTRIBUTE_LIST", "static abstract");
    JSAttributeList read = (JSAttributeList)writeAndRead(new JSAttributeListElementType(), modifiers);
    assertTrue(read.hasModifier(JSAttributeList.ModifierType.STATIC));
    assertTrue(read.hasModifier(JSAttributeList.ModifierType.ABSTRACT));
    assertFalse(read.hasModifier(JSAttributeList.ModifierType.DECLARE));
  }

  @Test
  void typeNodesBuildStubsAndAThisTypeWritesNothing() throws Exception {
    // The method's return type is a tuple whose second member is the this type, giving one node of
    // each kind.
    ASTNode root = parseTs("class C { pair(): [string, this] { return null; } }\n");
    assertInstanceOf(TypeScriptTupleTypeImpl.class, writeAndRead(new TypeScriptTupleTypeElementType(), find(root, "TUPLE_TYPE")));
    TypeScriptThisTypeElementType thisType = new TypeScriptThisTypeElementType();
    // The stub is written by hand so the byte count can be checked. Zero bytes means the this
    // type's stub holds no data, yet the round trip below still rebuilds its PSI from that empty
    // record.
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    thisType.serialize(thisType.createStub(thisType.construct(find(root, "THIS_TYPE")), null), new StubOutputStream(bytes));
    assertEquals(0, bytes.size());
    assertInstanceOf(TypeScriptThisTypeImpl.class, writeAndRead(thisType, find(root, "THIS_TYPE")));
  }

  @Test
  void typeofTypeKeepsItsReferenceInTheStubAndIsTextBasedOnlyOutsideFunctions() throws Exception {
    // The top-level typeof refers to a.b. The function body holds a second typeof of a alone for
    // the contrast check.
    ASTNode root = parseTs("let a = {b: 1};\nlet t: typeof a.b;\nfunction f() { let u: typeof a; }\n");
    TypeScriptTypeofType topLevel = (TypeScriptTypeofType)find(root, "TYPEOF_TYPE", "typeof a.b").getPsi();
    // The reference text drops the typeof keyword, and the read stub gives back the same text.
    assertEquals("a.b", topLevel.getReferenceText());
    assertEquals("a.b", ((TypeScriptTypeofType)writeAndRead(TypeScriptStubElementTypes.TYPEOF_TYPE, topLevel.getNode())).getReferenceText());
    assertInstanceOf(TypeScriptTypeOfJSTypeImpl.class, topLevel.calculateType());
    // in a function body a local name may shadow it, so the expression itself is evaluated
    assertInstanceOf(JSTypeofTypeImpl.class, ((TypeScriptTypeofType)find(root, "TYPEOF_TYPE", "typeof a").getPsi()).calculateType());
  }

  @Test
  void typeParameterPartsAndTupleMembersAreWrittenAsStubsAndReadBack() throws Exception {
    // One type parameter with a constraint and a default, and a tuple with a labelled member, an
    // optional labelled member and an unlabelled one.
    ASTNode root = parseTs("type P<T extends string = \"a\"> = [first: T, rest?: number, boolean];\n");
    TypeScriptTypeParameter parameter = (TypeScriptTypeParameter)find(root, "TYPE_PARAMETER").getPsi();
    assertEquals("string", parameter.getTypeConstraint().getText());
    assertEquals("\"a\"", parameter.getDefault().getText());
    Map<JSStubElementType, Class<?>> psiClasses = Map.of(
      TypeScriptStubElementTypes.TYPE_PARAMETER_CONSTRAINT, TypeScriptTypeParameterConstraintImpl.class,
      TypeScriptStubElementTypes.TYPE_PARAMETER_DEFAULT, TypeScriptTypeParameterDefaultImpl.class);
    for (Map.Entry<JSStubElementType, Class<?>> entry : psiClasses.entrySet()) {
      PsiElement read = writeAndRead(entry.getKey(), find(root, entry.getKey().getDebugName()));
      assertInstanceOf(entry.getValue(), read);
      assertSame(entry.getKey(), ((StubBasedPsiElement<?>)read).getElementType());
    }
    JSStubElementType memberType = TypeScriptStubElementTypes.TUPLE_MEMBER;
    // Map.of rejects null values, so the unlabelled member is added with put to a HashMap.
    Map<String, String> labels = new java.util.HashMap<>(Map.of("first: T", "first", "rest?: number", "rest"));
    labels.put("boolean", null);
    for (Map.Entry<String, String> entry : labels.entrySet()) {
      PsiElement read = writeAndRead(memberType, find(root, memberType.getDebugName(), entry.getKey()));
      assertInstanceOf(TypeScriptTupleMemberImpl.class, read);
      assertSame(memberType, ((StubBasedPsiElement<?>)read).getElementType());
      // The optional label reads back as rest, without its question mark. The unlabelled boolean
      // member has a null name.
      assertEquals(entry.getValue(), ((TypeScriptTupleMember)read).getName(), entry.getKey());
    }
  }

  @Test
  void functionExpressionsAndObjectMethodsAreWrittenAsStubsAndReadBack() throws Exception {
    // An anonymous function expression with type parameter T, an arrow passed as a call argument,
    // and an object method m with type parameter U.
    ASTNode root = parseTs("const f = function<T>(x: T) { return x; };\nuse((a: number) => a);\nconst o = { m<U>(u: U) {} };\n");
    JSStubElementType expressionType = JSStubElementTypes.TYPESCRIPT_FUNCTION_EXPRESSION;
    JSStubElementType propertyType = JSStubElementTypes.TYPESCRIPT_FUNCTION_PROPERTY;
    ASTNode expression = find(root, expressionType.getDebugName(), "function<T>(x: T) { return x; }");
    // The arrow has the same element type as the function expression, so the text filter tells the
    // two apart.
    ASTNode arrow = find(root, expressionType.getDebugName(), "(a: number) => a");
    ASTNode method = find(root, propertyType.getDebugName());
    // The keys are the nodes themselves, and each node's own element type drives its round trip.
    Map<ASTNode, Class<?>> psiClasses = Map.of(expression, TypeScriptFunctionExpressionImpl.class, arrow, TypeScriptFunctionExpressionImpl.class,
                                               method, TypeScriptFunctionPropertyImpl.class);
    for (Map.Entry<ASTNode, Class<?>> entry : psiClasses.entrySet()) {
      JSStubElementType type = (JSStubElementType)entry.getKey().getElementType();
      assertTrue(type.shouldCreateStub(entry.getKey()), entry.getKey().getText());
      PsiElement read = writeAndRead(type, entry.getKey());
      assertInstanceOf(entry.getValue(), read);
      assertSame(type, ((StubBasedPsiElement<?>)read).getElementType());
    }
    assertEquals("T", ((TypeScriptFunctionExpression)expression.getPsi()).getTypeParameters()[0].getName());
    // The arrow declares no type parameters, so the array is empty rather than null.
    assertEquals(0, ((TypeScriptFunctionExpression)arrow.getPsi()).getTypeParameters().length);
    TypeScriptFunctionProperty methodPsi = (TypeScriptFunctionProperty)method.getPsi();
    assertEquals("m", methodPsi.getName());
    assertEquals("U", methodPsi.getTypeParameters()[0].getName());
    // the value of a variable goes into the symbol index, a call argument does not
    assertTrue(expressionType.shouldIndexSymbol(expression.getPsi()));
    assertFalse(expressionType.shouldIndexSymbol(arrow.getPsi()));
  }

  @Test
  void newExpressionBuildsItsPsiAndKeepsAStubOnlyWhenAFrameworkAsks() throws Exception {
    ASTNode root = parseTs("const m = new Map<string, number>(entries);\n");
    JSStubElementType type = JSStubElementTypes.TYPESCRIPT_NEW_EXPRESSION;
    ASTNode expression = find(root, type.getDebugName());
    // These checks read the parsed PSI: the new keyword, the callee and the argument list all come
    // from the syntax tree.
    TypeScriptNewExpression psi = (TypeScriptNewExpression)expression.getPsi();
    assertTrue(psi.isNewExpression());
    // The method expression is the constructor name alone, without its type arguments.
    assertEquals("Map", psi.getMethodExpression().getText());
    assertEquals(1, psi.getArguments().length);
    // no framework's indexing handler asks for a stub of it
    assertFalse(type.shouldCreateStub(expression));
    // The round trip still works here, even though a real tree would keep no stub for this node.
    PsiElement read = writeAndRead(type, expression);
    assertInstanceOf(TypeScriptNewExpressionImpl.class, read);
    assertSame(type, ((StubBasedPsiElement<?>)read).getElementType());
  }

  @Test
  void typeScriptVariableKeepsItsNameAndDeclarationInItsStub() throws Exception {
    // A let with a written type and an initializer, so the scope and initializer flags are set and
    // const is not.
    ASTNode node = find(parseTs("let x: number = 1;\n"), "TYPESCRIPT_VARIABLE");
    TypeScriptVariableImpl variable = (TypeScriptVariableImpl)node.getPsi();
    // getTypeElement is the written annotation, and getJSType computes the same text from it.
    assertEquals("number", variable.getTypeElement().getText());
    assertEquals("number", variable.getJSType().getTypeText());
    TypeScriptVariableImpl read = (TypeScriptVariableImpl)writeAndRead(TypeScriptStubElementTypes.TYPESCRIPT_VARIABLE, node);
    // The PSI was built from a read stub, so these flags come from the read record, not from the
    // syntax tree.
    JSVariableStub<?> stub = read.getStub();
    assertEquals("x", read.getName());
    // let gives block scope, and = 1 gives an own initializer, which also counts as an
    // initializer.
    assertTrue(stub.hasBlockScope() && stub.hasOwnInitializer() && stub.hasInitializer() && stub.isNamespaceExplicitlyDeclared());
    assertFalse(stub.isConst());
    assertTrue(read.isNamespaceExplicitlyDeclared());

    // a name of a destructuring pattern has no initializer of its own but gets one from the pattern's; it has no written type
    ASTNode b = find(parseTs("const {b} = o;\n"), "TYPESCRIPT_VARIABLE");
    JSVariableStub<?> destructured = ((TypeScriptVariableImpl)writeAndRead(TypeScriptStubElementTypes.TYPESCRIPT_VARIABLE, b)).getStub();
    assertTrue(destructured.hasInitializer());
    assertFalse(destructured.hasOwnInitializer());
    assertNull(((TypeScriptVariableImpl)b.getPsi()).getJSType());
  }

  @Test
  void namesOfADestructuringPatternTakeTheKeywordOfItsStatement() throws Exception {
    // b and the nested d sit in a const pattern and e in a var pattern, to check that the keyword
    // reaches names at any depth.
    ASTNode root = parseTs("const {b, c: [d]} = o;\nvar {e} = o;\n");
    for (String name : List.of("b", "d")) {
      // The text filter finds the variable node whose whole text is the name.
      ASTNode node = find(root, "TYPESCRIPT_VARIABLE", name);
      TypeScriptVariableImpl variable = (TypeScriptVariableImpl)node.getPsi();
      JSVariableStub<?> stub = ((TypeScriptVariableImpl)writeAndRead(TypeScriptStubElementTypes.TYPESCRIPT_VARIABLE, node)).getStub();
      assertTrue(variable.isConst() && variable.hasBlockScope() && JSVariableBaseImpl.hasBlockScope(node), name);
      assertTrue(stub.isConst() && stub.hasBlockScope(), name);
      // Both names report the first statement of the file, the const one, as their statement, even
      // d inside the nested array pattern.
      assertSame(root.getPsi().getFirstChild(), variable.getStatement());
    }
    TypeScriptVariableImpl e = (TypeScriptVariableImpl)find(root, "TYPESCRIPT_VARIABLE", "e").getPsi();
    // var gives neither const nor block scope.
    assertFalse(e.isConst() || e.hasBlockScope());
  }

  @Test
  void psiBuiltFromReadStubsTakesNamesAndModulesFromThem() throws Exception {
    // One named declaration of each kind, plus a named import, an import with no bindings and a
    // re-export, each with a module string.
    ASTNode root = parseTs("interface I { m(): void; }\nclass C {}\nfunction f() {}\nenum E {}\ntype A = string;\n" +
                           "import {a} from \"./m\";\nimport \"./side\";\nexport * from \"./n\";\n");
    for (String type : List.of("TYPESCRIPT_INTERFACE", "FUNCTION_SIGNATURE", "TYPESCRIPT_CLASS", "TYPESCRIPT_FUNCTION", "TYPESCRIPT_ENUM",
                               "TYPESCRIPT_TYPE_ALIAS")) {
      ASTNode node = find(root, type);
      // The name from the parsed tree must equal the name from PSI built only from the read stub.
      assertEquals(((PsiNamedElement)node.getPsi()).getName(), ((PsiNamedElement)writeAndRead((JSStubElementType)node.getElementType(), node)).getName());
    }
    ASTNode fromClause = find(root, "FROM_CLAUSE", "from \"./m\"");
    assertEquals("\"./m\"", ((ES6FromClause)writeAndRead(ES6StubElementTypes.FROM_CLAUSE, fromClause)).getReferenceText());
    // a declaration read back with its from clause under it finds the clause among its child stubs
    StubElement<?> imports = readStub(ES6StubElementTypes.IMPORT_DECLARATION, fromClause.getTreeParent(), null);
    // The from clause is read second, with the import's read stub as its parent. Reading it before
    // the parent exists would leave the import stub with no child to find.
    readStub(ES6StubElementTypes.FROM_CLAUSE, fromClause, imports);
    assertEquals("\"./m\"", ((ES6ImportDeclaration)imports.getPsi()).getFromClause().getReferenceText());
    ASTNode reExport = find(root, "EXPORT_DECLARATION");
    StubElement<?> exports = readStub(ES6StubElementTypes.EXPORT_DECLARATION, reExport, null);
    // The re-export holds its from clause as a direct child, so findChildByType finds it without a
    // tree search.
    readStub(ES6StubElementTypes.FROM_CLAUSE, reExport.findChildByType(ES6StubElementTypes.FROM_CLAUSE), exports);
    assertEquals("\"./n\"", ((ES6ExportDeclaration)exports.getPsi()).getFromClause().getReferenceText());
    ASTNode sideEffect = find(root, "IMPORT_DECLARATION", "import \"./side\";");
    // The import with no bindings still reads its module text back from its own stub, quotes
    // included.
    assertEquals("\"./side\"", ((ES6ImportDeclaration)writeAndRead(ES6StubElementTypes.IMPORT_DECLARATION, sideEffect)).getImportModuleText());
  }

  /**
   * Parses under the name a.ts; a test that needs another name calls the two-argument form.
   */
  private static ASTNode parseTs(String text) throws Exception {
    return parseTs("a.ts", text);
  }

  /**
   * Each call builds a new HostProject on a new temporary directory, so trees from separate calls
   * share no file. The parser comes from the parser definition registered for the TypeScript
   * language.
   */
  private static ASTNode parseTs(String fileName, String text) throws Exception {
    HostProject project = new HostProject(Files.createTempDirectory("ts-stub-test"));
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(PsiManager.getInstance(project),
      new LightVirtualFile(fileName, TypeScriptFileType.INSTANCE, text), false);
    return LanguageParserDefinitions.INSTANCE.forLanguage(TypeScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider).getNode();
  }

  /**
   * Reads with no parent stub and turns the read stub into PSI that is backed by that stub only.
   */
  private static PsiElement writeAndRead(JSStubElementType type, ASTNode node) throws Exception {
    return ((JSStubElement<?>)readStub(type, node, null)).createPsi();
  }

  /** The node's stub, written and read back under the given parent stub. */
  private static StubElement<?> readStub(JSStubElementType type, ASTNode node, StubElement<?> parent) throws Exception {
    // The stub is created with no parent whatever parent is given, so only the read copy hangs
    // under the parent.
    JSStubElement<?> stub = (JSStubElement<?>)type.createStub(type.construct(node), null);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    type.serialize(stub, new StubOutputStream(bytes));
    // Deserializing with a parent attaches the read stub under it, which is how a parent's read
    // stub later finds this child.
    return type.deserialize(new StubInputStream(new ByteArrayInputStream(bytes.toByteArray())), parent);
  }

  /**
   * Finds the first node with this debug name, whatever its text.
   */
  private static ASTNode find(ASTNode node, String debugName) {
    return find(node, debugName, null);
  }

  private static ASTNode find(ASTNode node, String debugName, String text) {
    // Matches by debug name string, not by element type identity, so types created with new still
    // find the parser's nodes. When text is given, it must equal the node's whole text.
    if (node.getElementType().getDebugName().equals(debugName) && (text == null || text.equals(node.getText()))) return node;
    // Pre-order: a node is checked before its children, and children left to right, so the first
    // match in source order wins; null comes back when nothing matches.
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      ASTNode found = find(child, debugName, text);
      if (found != null) return found;
    }
    return null;
  }
}
