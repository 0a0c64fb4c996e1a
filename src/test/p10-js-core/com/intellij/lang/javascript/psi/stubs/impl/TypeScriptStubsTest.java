package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassExpressionImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptClassImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptEnumImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptExportAssignmentImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptFunctionImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptImportStatementImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptInterfaceImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptModuleImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptThisTypeImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTupleTypeImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeAliasImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeArgumentListImpl;
import com.intellij.lang.javascript.psi.ecma6.impl.TypeScriptTypeParameterListImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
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
import com.intellij.psi.SingleRootFileViewProvider;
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
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Job 10: TypeScript declarations (classes, class expressions and external module references through their registered element types), modifier lists,
 * type nodes and type parameter and argument lists get their PSI and stubs from their element types; a type argument list
 * is kept in the stub tree only under a stubbed parent.
 */
class TypeScriptStubsTest {
  @Test
  void declarationsAndTypeListsBuildPsiAndStubs() throws Exception {
    ASTNode root = parseTs("import fs = require(\"fs\");\nlet m: Map<string, number>;\nfunction f<T>(t: T) {}\n" +
                           "interface I {}\nenum E { A }\ntype A = string;\nnamespace N {}\nexport = fs;\nclass C {}\nconst D = class {};\n");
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
      assertInstanceOf(entry.getValue(), writeAndRead(entry.getKey(), find(root, entry.getKey().getDebugName())));
    }
    ASTNode moduleReference = find(root, "EXTERNAL_MODULE_REFERENCE");
    assertInstanceOf(TypeScriptExternalModuleReferenceImpl.class, writeAndRead(TypeScriptStubElementTypes.EXTERNAL_MODULE_REFERENCE, moduleReference));
    assertEquals("\"fs\"", ((TypeScriptExternalModuleReference)moduleReference.getPsi()).getReferenceText());

    TypeScriptTypeArgumentListElementType argumentListType = new TypeScriptTypeArgumentListElementType();
    ASTNode argumentList = find(root, "TYPE_ARGUMENT_LIST");
    assertEquals("<string, number>", argumentList.getText());
    assertInstanceOf(TypeScriptTypeArgumentListImpl.class, writeAndRead(argumentListType, argumentList));
    // its parent, the type reference, is kept in the syntax tree only
    assertFalse(argumentListType.shouldCreateStub(argumentList));
  }

  @Test
  void modifiersOfAttributeListSurviveWriteAndRead() throws Exception {
    ASTNode root = parseTs("class A {\n  static abstract x = 1;\n}\n");
    ASTNode modifiers = find(root, "ATTRIBUTE_LIST", "static abstract");
    JSAttributeList read = (JSAttributeList)writeAndRead(new JSAttributeListElementType(), modifiers);
    assertTrue(read.hasModifier(JSAttributeList.ModifierType.STATIC));
    assertTrue(read.hasModifier(JSAttributeList.ModifierType.ABSTRACT));
    assertFalse(read.hasModifier(JSAttributeList.ModifierType.DECLARE));
  }

  @Test
  void typeNodesBuildStubsAndAThisTypeWritesNothing() throws Exception {
    ASTNode root = parseTs("class C { pair(): [string, this] { return null; } }\n");
    assertInstanceOf(TypeScriptTupleTypeImpl.class, writeAndRead(new TypeScriptTupleTypeElementType(), find(root, "TUPLE_TYPE")));
    TypeScriptThisTypeElementType thisType = new TypeScriptThisTypeElementType();
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    thisType.serialize(thisType.createStub(thisType.construct(find(root, "THIS_TYPE")), null), new StubOutputStream(bytes));
    assertEquals(0, bytes.size());
    assertInstanceOf(TypeScriptThisTypeImpl.class, writeAndRead(thisType, find(root, "THIS_TYPE")));
  }

  private static ASTNode parseTs(String text) throws Exception {
    HostProject project = new HostProject(Files.createTempDirectory("ts-stub-test"));
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(PsiManager.getInstance(project),
      new LightVirtualFile("a.ts", TypeScriptFileType.INSTANCE, text), false);
    return LanguageParserDefinitions.INSTANCE.forLanguage(TypeScriptFileType.INSTANCE.getLanguage()).createFile(viewProvider).getNode();
  }

  private static PsiElement writeAndRead(JSStubElementType type, ASTNode node) throws Exception {
    JSStubElement<?> stub = (JSStubElement<?>)type.createStub(type.construct(node), null);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    type.serialize(stub, new StubOutputStream(bytes));
    JSStubElement<?> read = (JSStubElement<?>)type.deserialize(new StubInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
    return read.createPsi();
  }

  private static ASTNode find(ASTNode node, String debugName) {
    return find(node, debugName, null);
  }

  private static ASTNode find(ASTNode node, String debugName, String text) {
    if (node.getElementType().getDebugName().equals(debugName) && (text == null || text.equals(node.getText()))) return node;
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      ASTNode found = find(child, debugName, text);
      if (found != null) return found;
    }
    return null;
  }
}
