/*
 * Parses a class and a function with a plain, a defaulted and a rest parameter as JavaScript. The
 * parameter list, each parameter, the function and the class each get a stub from the node's PSI,
 * which is written, read back and checked for its PSI class, element type and name. It also checks
 * that the parser marks the parameter nodes with the formal parameter type, and that this type is
 * in both the parameter and the variable token sets. Every round trip starts from a fresh stub
 * with no parent.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterList;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSParameterImpl;
import com.intellij.lang.javascript.psi.impl.JSParameterListImpl;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.psi.PsiElement;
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
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * The parameters of a plain JavaScript function and their list get their PSI and stubs from the element types the
 * parser marks them with, and count as parameters and variables; the function and a class built from their read stubs keep
 * their names.
 */
class JSParameterStubTest {
  @Test
  void parametersOfAFunctionAreWrittenAsStubsAndReadBack() throws Exception {
    HostProject project = new HostProject(Files.createTempDirectory("js-parameter-test"));
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(PsiManager.getInstance(project),
      new LightVirtualFile("p.js", JavaScriptFileType.INSTANCE, "class K {}\nfunction f(a, b = 1, ...c) { return a; }\n"), false);
    ASTNode root = new JavascriptParserDefinition().createFile(viewProvider).getNode();
    // The class K has no parameter list, so the first match in pre-order is the one of f.
    ASTNode list = find(root, JSStubElementTypes.PARAMETER_LIST);
    PsiElement readList = writeAndRead(JSStubElementTypes.PARAMETER_LIST, list);
    assertInstanceOf(JSParameterListImpl.class, readList);
    assertSame(JSStubElementTypes.PARAMETER_LIST, ((StubBasedPsiElement<?>)readList).getElementType());
    JSParameterListElement[] parameters = ((JSParameterList)list.getPsi()).getParameters();
    assertEquals(3, parameters.length);
    for (int i = 0; i < parameters.length; i++) {
      assertSame(JSStubElementTypes.FORMAL_PARAMETER, parameters[i].getNode().getElementType());
      PsiElement read = writeAndRead(JSStubElementTypes.FORMAL_PARAMETER, parameters[i].getNode());
      assertInstanceOf(JSParameterImpl.class, read);
      assertSame(JSStubElementTypes.FORMAL_PARAMETER, ((StubBasedPsiElement<?>)read).getElementType());
      // Names come from the read stub alone: b carries no trace of its default, and the rest
      // parameter ...c reads back as plain c.
      assertEquals(List.of("a", "b", "c").get(i), ((JSParameter)read).getName());
    }
    assertTrue(((JSParameter)parameters[2]).isRest());
    // The list's tree parent is the function declaration node, so the same helper round-trips f
    // without a second search.
    assertEquals("f", ((JSFunction)writeAndRead(JSStubElementTypes.FUNCTION_DECLARATION, list.getTreeParent())).getName());
    assertEquals("K", ((JSClass)writeAndRead(ES6StubElementTypes.CLASS, find(root, ES6StubElementTypes.CLASS))).getName());
    assertTrue(JSExtendedLanguagesTokenSetProvider.PARAMETERS.contains(JSStubElementTypes.FORMAL_PARAMETER));
    assertTrue(JSExtendedLanguagesTokenSetProvider.VARIABLES.contains(JSStubElementTypes.FORMAL_PARAMETER));
  }

  /**
   * Builds PSI from the node and a parentless stub from that PSI, writes the stub to a byte array,
   * and reads it back with no parent. createPsi then gives PSI backed only by the read stub.
   */
  private static PsiElement writeAndRead(JSStubElementType type, ASTNode node) throws Exception {
    JSStubElement<?> stub = (JSStubElement<?>)type.createStub(type.construct(node), null);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    type.serialize(stub, new StubOutputStream(bytes));
    return ((JSStubElement<?>)type.deserialize(new StubInputStream(new ByteArrayInputStream(bytes.toByteArray())), null)).createPsi();
  }

  /**
   * Depth-first pre-order search by element type identity. The first match in source order wins,
   * and null comes back when nothing matches.
   */
  private static ASTNode find(ASTNode node, JSStubElementType type) {
    if (node.getElementType() == type) return node;
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      ASTNode found = find(child, type);
      if (found != null) return found;
    }
    return null;
  }
}
