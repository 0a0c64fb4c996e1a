/*
 * Parses small JavaScript and TypeScript snippets into throwaway PSI files and collects every
 * definition-expression node in source order. It then checks which of those nodes the definition
 * element type would put into the stub tree. Stubs of the chosen nodes are serialized to bytes and
 * read back, so the declaration and under-condition flags are checked after the round trip. Each
 * parse opens its own host project over a new temp directory, so the tests share no state.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.LanguageParserDefinitions;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.TypeScriptFileType;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.impl.JSDefinitionExpressionImpl;
import com.intellij.lang.javascript.psi.stubs.JSDefinitionExpressionStub;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.StubBasedPsiElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.testFramework.LightVirtualFile;
import host.HostProject;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The target of an assignment ({@code a.b = function(){}}) is a definition whose element type decides whether it
 * reaches the stub tree; its stub is written and read back.
 */
class JSDefinitionExpressionStubTest {
  @Test
  void qualifiedDefinitionIsWrittenAndReadBack() throws Exception {
    // Two definitions in source order: index 0 is the target a.b, and index 1 is the target a.c
    // nested in the if statement.
    List<ASTNode> definitions = parse("a.js", JavaScriptFileType.INSTANCE, "a.b = function() {};\nif (c) a.c = 1;\n");
    JSDefinitionExpressionElementType type = (JSDefinitionExpressionElementType)JSStubElementTypes.DEFINITION_EXPRESSION;
    assertTrue(type.shouldCreateStub(definitions.get(0)));
    // the assignment around it follows the definition's rule
    assertTrue(((JSAssignmentExpressionElementType)JSStubElementTypes.ASSIGNMENT_EXPRESSION).shouldCreateStub(definitions.get(0).getTreeParent()));

    // Checks the stub as read back, so a flag that serialize or deserialize drops fails here even
    // if createStub set it.
    JSDefinitionExpressionStub read = writeAndRead(type, definitions.get(0));
    assertTrue(read.isDeclaration());
    assertFalse(read.isUnderCondition());
    assertNull(read.getIndexingDataStructure());
    JSDefinitionExpression psi = read.createPsi();
    assertInstanceOf(JSDefinitionExpressionImpl.class, psi);
    assertSame(type, ((StubBasedPsiElement<?>)psi).getElementType());
    // The a.c target sits inside the if, so its round-tripped stub reports being under a
    // condition.
    assertTrue(writeAndRead(type, definitions.get(1)).isUnderCondition());
  }

  @Test
  void onlyUndeclaredNamesAndQualifiedTargetsGetStubs() throws Exception {
    JSDefinitionExpressionElementType type = (JSDefinitionExpressionElementType)JSStubElementTypes.DEFINITION_EXPRESSION;
    // The six assignments give six definitions in order: x, y, p, a['k'], a[0] and this.t. The var
    // declaration itself is not a definition expression.
    List<ASTNode> js = parse("a.js", JavaScriptFileType.INSTANCE,
                             "var x;\nx = 1;\ny = 2;\nfunction f(p) { p = 3; }\na['k'] = 4;\na[0] = 5;\nthis.t = 6;\n");
    List<Boolean> stubbed = new ArrayList<>();
    for (ASTNode definition : js) stubbed.add(type.shouldCreateStub(definition));
    // a declared variable or parameter is no new global; a numeric index names nothing
    assertEquals(List.of(false, true, false, true, false, true), stubbed);

    // In strict-mode code an assignment to an undeclared name gets no stub.
    assertFalse(type.shouldCreateStub(parse("s.js", JavaScriptFileType.INSTANCE, "'use strict';\nz = 1;\n").get(0)));
    // In TypeScript a this-qualified target gets no stub, unlike this.t in the JavaScript case
    // above.
    assertFalse(type.shouldCreateStub(parse("t.ts", TypeScriptFileType.INSTANCE, "this.t = 1;\n").get(0)));
  }

  private static JSDefinitionExpressionStub writeAndRead(JSDefinitionExpressionElementType type, ASTNode node) throws Exception {
    // The stub is built with a null parent, so it stands alone without a stub tree around it.
    JSDefinitionExpressionStub stub = type.createStub((JSDefinitionExpression)node.getPsi(), null);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    type.serialize(stub, new StubOutputStream(bytes));
    // The output bytes are the only link between write and read, so anything serialize leaves out
    // is lost here.
    return type.deserialize(new StubInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
  }

  private static List<ASTNode> parse(String fileName, LanguageFileType fileType, String text) throws Exception {
    HostProject project = new HostProject(Files.createTempDirectory("definition-stub-test"));
    SingleRootFileViewProvider viewProvider =
      new SingleRootFileViewProvider(PsiManager.getInstance(project), new LightVirtualFile(fileName, fileType, text), false);
    List<ASTNode> result = new ArrayList<>();
    collect(LanguageParserDefinitions.INSTANCE.forLanguage(fileType.getLanguage()).createFile(viewProvider).getNode(), result);
    return result;
  }

  private static void collect(ASTNode node, List<ASTNode> result) {
    // The walk is depth-first pre-order, so definitions come out in source order and nested ones,
    // like the one under the if, are found too.
    if (node.getElementType() == JSStubElementTypes.DEFINITION_EXPRESSION) result.add(node);
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) collect(child, result);
  }
}
