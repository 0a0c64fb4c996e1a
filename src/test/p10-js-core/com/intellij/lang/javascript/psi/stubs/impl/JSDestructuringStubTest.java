/*
 * Parses one object-pattern declaration as JavaScript and collects its pattern property nodes in
 * source order. Each property then goes through its element type: PSI from the node, a stub from
 * that PSI, the stub written to bytes, and PSI rebuilt from the bytes read back. The rest flag of
 * the rebuilt PSI must match the parsed one. A summary line per property pins both the element
 * type the parser chose and which property is the rest one.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lang.javascript.psi.JSDestructuringProperty;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
import com.intellij.lang.javascript.types.JSDestructuringPropertyElementType;
import com.intellij.lang.javascript.types.JSDestructuringShorthandedPropertyElementType;
import com.intellij.psi.PsiManager;
import com.intellij.psi.SingleRootFileViewProvider;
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
 * The properties of an object pattern get their PSI and stubs from their element types; the rest flag is
 * written and read back.
 */
class JSDestructuringStubTest {
  @Test
  void restFlagOfPatternPropertiesSurvivesWriteAndRead() throws Exception {
    HostProject project = new HostProject(Files.createTempDirectory("js-destructuring-test"));
    // The pattern has one shorthand property, one keyed property whose value is an array pattern,
    // and one rest property, so both element types and the rest flag are exercised.
    String text = "const {b, c: [d], ...e} = z;\n";
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(PsiManager.getInstance(project),
      new LightVirtualFile("d.js", JavaScriptFileType.INSTANCE, text), false);
    ASTNode root = new JavascriptParserDefinition().createFile(viewProvider).getNode();
    List<ASTNode> properties = new ArrayList<>();
    collect(root, properties);
    List<String> found = new ArrayList<>();
    for (ASTNode property : properties) {
      // collect gathers only these two types, so any node that is not a keyed property is a
      // shorthand one. The rest property ...e also parses as shorthand, as the expected list
      // shows.
      JSStubElementType type = property.getElementType() == JSStubElementTypes.DESTRUCTURING_PROPERTY
                               ? new JSDestructuringPropertyElementType() : new JSDestructuringShorthandedPropertyElementType();
      JSDestructuringProperty psi = (JSDestructuringProperty)type.construct(property);
      JSStubElement<?> stub = (JSStubElement<?>)type.createStub(psi, null);
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      type.serialize(stub, new StubOutputStream(bytes));
      JSDestructuringProperty read = (JSDestructuringProperty)
        ((JSStubElement<?>)type.deserialize(new StubInputStream(new ByteArrayInputStream(bytes.toByteArray())), null)).createPsi();
      assertEquals(psi.isRest(), read.isRest(), property.getText());
      found.add(property.getElementType().getDebugName() + " " + property.getText() + (read.isRest() ? " rest" : ""));
    }
    assertEquals(List.of("DESTRUCTURING_SHORTHANDED_PROPERTY b", "DESTRUCTURING_PROPERTY c: [d]",
                         "DESTRUCTURING_SHORTHANDED_PROPERTY ...e rest"), found);
  }

  /**
   * Walks the tree depth-first in pre-order, so nodes land in source order: b, then c: [d], then
   * ...e. It also descends into matched nodes, though the array pattern [d] adds none.
   */
  private static void collect(ASTNode node, List<ASTNode> result) {
    if (node.getElementType() == JSStubElementTypes.DESTRUCTURING_PROPERTY ||
        node.getElementType() == JSStubElementTypes.DESTRUCTURING_SHORTHANDED_PROPERTY) {
      result.add(node);
    }
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) collect(child, result);
  }
}
