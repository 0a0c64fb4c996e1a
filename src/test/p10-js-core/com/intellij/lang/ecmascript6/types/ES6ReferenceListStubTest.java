/*
 * Parses class C extends lib.Base, finds the extends-list node and checks the reference texts on
 * its PSI. It then writes a stub for the list with the ES6_EXTENDS_LIST element type and reads the
 * stub back. The PSI created from the read stub must be an ES6ReferenceListImpl with the same
 * element type and the same reference texts.
 */
package com.intellij.lang.ecmascript6.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lang.javascript.psi.ecma6.ES6ReferenceList;
import com.intellij.lang.javascript.psi.ecma6.impl.ES6ReferenceListImpl;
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

import static org.junit.jupiter.api.Assertions.*;

/**
 * The extends list of an ES6 class gets its PSI and stub from the element type the parser marks it with; the stub
 * keeps the reference texts.
 */
class ES6ReferenceListStubTest {
  @Test
  void extendsListKeepsItsReferenceTextsInTheStub() throws Exception {
    HostProject project = new HostProject(Files.createTempDirectory("es6-reference-list-test"));
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(PsiManager.getInstance(project),
      new LightVirtualFile("c.js", JavaScriptFileType.INSTANCE, "class C extends lib.Base {}\n"), false);
    ASTNode list = find(new JavascriptParserDefinition().createFile(viewProvider).getNode());
    ES6ReferenceList psi = (ES6ReferenceList)list.getPsi();
    assertArrayEquals(new String[]{"lib.Base"}, psi.getReferenceTexts());
    // The cast holds only if the shared element-type constant is an ES6ReferenceListElementType;
    // otherwise the test fails here with a ClassCastException.
    ES6ReferenceListElementType type = (ES6ReferenceListElementType)JSStubElementTypes.ES6_EXTENDS_LIST;
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    type.serialize(type.createStub(psi, null), new StubOutputStream(bytes));
    // The parent stub is null both when the stub is created and when it is read, and createPsi
    // builds the element from the read stub.
    ES6ReferenceList read = type.deserialize(new StubInputStream(new ByteArrayInputStream(bytes.toByteArray())), null).createPsi();
    assertInstanceOf(ES6ReferenceListImpl.class, read);
    assertSame(type, ((StubBasedPsiElement<?>)read).getElementType());
    // read from the stub, without a tree
    assertArrayEquals(new String[]{"lib.Base"}, read.getReferenceTexts());
  }

  /**
   * Returns the first ES6_EXTENDS_LIST node in depth-first document order, or null if the tree has
   * none. A null result would make the caller's getPsi throw.
   */
  private static ASTNode find(ASTNode node) {
    if (node.getElementType() == JSStubElementTypes.ES6_EXTENDS_LIST) return node;
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      ASTNode found = find(child);
      if (found != null) return found;
    }
    return null;
  }
}
