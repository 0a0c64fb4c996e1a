/*
 * Parses a JavaScript object literal with one shorthand property and one key-value property. For
 * each property, it sends the ES6 stub through serialize and deserialize and checks that the
 * shorthand flag read back matches the one on the PSI. The parser runs directly on a light virtual
 * file in a host project, and collect gathers the PROPERTY nodes from the resulting tree.
 */
package com.intellij.lang.ecmascript6.stubs.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.ecmascript6.ES6StubElementTypes;
import com.intellij.lang.ecmascript6.psi.impl.ES6PropertyImpl;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.psi.stubs.JSPropertyStub;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.testFramework.LightVirtualFile;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import host.HostProject;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/**
 * A stub built from the tree is written and read back with its packed flags.
 */
class ES6PropertyStubImplTest {
  @Test
  void shorthandFlagSurvivesWriteAndRead() throws Exception {
    HostProject project = new HostProject(Files.createTempDirectory("js-stub-test"));
    String text = "var o = {a, b: 1};\n";
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(PsiManager.getInstance(project),
      new LightVirtualFile("a.js", JavaScriptFileType.INSTANCE, text), false);
    ASTNode root = new JavascriptParserDefinition().createFile(viewProvider).getNode();
    List<ASTNode> properties = new ArrayList<>();
    collect(root, properties);
    assertEquals(2, properties.size());

    for (ASTNode property : properties) {
      ES6PropertyImpl psi = new ES6PropertyImpl(property);
      // The parent stub is null, because the stub is built on its own for the round trip.
      JSPropertyStub stub = ES6StubElementTypes.ES6_PROPERTY.createStub(psi, null);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      ES6StubElementTypes.ES6_PROPERTY.serialize(stub, new StubOutputStream(bytes));
      JSPropertyStub read = ES6StubElementTypes.ES6_PROPERTY.deserialize(new StubInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
      // The property's text is the failure message, so a mismatch names either a or b: 1.
      assertEquals(psi.isShorthanded(), ((ES6PropertyStubImpl)read).isShorthanded(), property.getText());
      assertSame(ES6StubElementTypes.ES6_PROPERTY, read.getStubType());
    }
    assertTrue(new ES6PropertyImpl(properties.get(0)).isShorthanded());
    assertFalse(new ES6PropertyImpl(properties.get(1)).isShorthanded());
  }

  /**
   * Walks depth-first in document order, so for the sample the shorthand a comes before b: 1. The
   * checks on get(0) and get(1) rely on that order.
   */
  private static void collect(ASTNode node, List<ASTNode> result) {
    if (node.getElementType() == JSStubElementTypes.PROPERTY) result.add(node);
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) collect(child, result);
  }
}
