/*
 * Parses one template literal with an embedded expression as JavaScript and takes its element type
 * straight from the parsed node. The node then goes through construct, createStub, serialize and
 * deserialize. The PSI rebuilt from the read stub must be a template expression whose significant
 * value is present and equal to the one computed from the parsed tree.
 */
package com.intellij.lang.javascript.psi.stubs.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.JavascriptParserDefinition;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSStubElementType;
import com.intellij.lang.javascript.psi.ecma6.JSStringTemplateExpression;
import com.intellij.lang.javascript.psi.stubs.JSStubElement;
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

import static org.junit.jupiter.api.Assertions.*;

/**
 * A template literal gets its PSI and stub from its element type; the stub keeps the literal's value through
 * write and read.
 */
class JSStringTemplateExpressionStubTest {
  @Test
  void templateLiteralStubKeepsItsValue() throws Exception {
    HostProject project = new HostProject(Files.createTempDirectory("js-template-test"));
    String text = "const a = `x${b}y`;\n";
    SingleRootFileViewProvider viewProvider = new SingleRootFileViewProvider(PsiManager.getInstance(project),
      new LightVirtualFile("t.js", JavaScriptFileType.INSTANCE, text), false);
    // find returns null when the parser gives no template node, and the assertion below then
    // reports the source text.
    ASTNode template = find(new JavascriptParserDefinition().createFile(viewProvider).getNode());
    assertNotNull(template, text);

    // The node's element type is cast to the generic stub type so that construct, createStub and
    // deserialize keep the literal PSI type without further casts. The cast is unchecked.
    @SuppressWarnings("unchecked")
    JSStubElementType<JSStubElement<JSLiteralExpression>, JSLiteralExpression> type =
      (JSStubElementType<JSStubElement<JSLiteralExpression>, JSLiteralExpression>)template.getElementType();
    JSLiteralExpression psi = (JSLiteralExpression)type.construct(template);
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    type.serialize(type.createStub(psi, null), new StubOutputStream(bytes));
    JSLiteralExpression read = type.deserialize(new StubInputStream(new ByteArrayInputStream(bytes.toByteArray())), null).createPsi();
    assertInstanceOf(JSStringTemplateExpression.class, read);
    // Checking for null first keeps the equality below from passing when both values are null.
    assertNotNull(read.getSignificantValue());
    assertEquals(psi.getSignificantValue(), read.getSignificantValue());
    assertEquals("`x${b}y`", template.getText());
  }

  /**
   * The same pre-order search as in the other stub tests, fixed to the template element type; null
   * when nothing matches.
   */
  private static ASTNode find(ASTNode node) {
    if (node.getElementType() == JSStubElementTypes.STRING_TEMPLATE_EXPRESSION) return node;
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      ASTNode found = find(child);
      if (found != null) return found;
    }
    return null;
  }
}
