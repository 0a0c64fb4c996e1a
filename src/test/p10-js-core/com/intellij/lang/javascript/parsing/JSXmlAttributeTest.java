/*
 * Parses the same JSX text as .jsx and as .tsx and reads every JSX attribute back through
 * JSXmlAttributeImpl, checking its element type, name and value. A second test checks which
 * attributes the stub element type agrees to stub. It then round-trips one attribute's stub
 * through serialize and deserialize into a new attribute.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSStubElementTypes;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.TypeScriptJSXFileType;
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeImpl;
import com.intellij.lang.javascript.types.JSXmlAttributeElementType;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.xml.stub.XmlAttributeStub;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import static com.intellij.lang.javascript.parsing.JSParsingTestUtil.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The attributes of a JSX tag in .jsx and .tsx files become attribute nodes of the registered
 * JSStubElementTypes.XML_ATTRIBUTE, read back with their names and values; only a component's attributes are stubbed.
 */
class JSXmlAttributeTest {
  @Test
  void jsxAttributesReadBackWithNamesAndValues() throws Exception {
    // Panel carries a quoted, an empty, a braced and a valueless attribute, and holds a div whose
    // id attribute is read too.
    String text = "const el = <Panel title=\"a\" empty=\"\" count={n + 1} disabled><div id=\"x\"/></Panel>;\n";
    for (PsiFile file : List.of(parse("a.jsx", JavaScriptFileType.INSTANCE, text), parse("a.tsx", TypeScriptJSXFileType.INSTANCE, text))) {
      ASTNode root = file.getNode();
      // The tree must hold no error element, and its text must equal the source exactly, so
      // nothing is lost or added.
      assertTrue(errors(root).isEmpty(), dump(root));
      assertEquals(text, root.getText());
      List<String> read = new ArrayList<>();
      for (JSXmlAttributeImpl attribute : PsiTreeUtil.findChildrenOfType(file, JSXmlAttributeImpl.class)) {
        // Each attribute's node carries the registered element type instance itself, compared by
        // identity.
        assertSame(JSStubElementTypes.XML_ATTRIBUTE, attribute.getNode().getElementType());
        read.add(attribute.getName() + "=" + attribute.getValue());
      }
      // An empty quoted value reads as an empty string, a braced value keeps its braces and inner
      // text, and the valueless disabled has a null value that concatenation prints as null.
      assertEquals(List.of("title=a", "empty=", "count={n + 1}", "disabled=null", "id=x"), read, dump(root));
    }
  }

  @Test
  void onlyAComponentsAttributesAreStubbedAndReadBack() throws Exception {
    PsiFile file = parse("b.jsx", JavaScriptFileType.INSTANCE, "const el = <Panel title=\"a\"><div id=\"x\"/></Panel>;\n");
    // In document order: title on Panel first, then id on the nested div.
    List<JSXmlAttributeImpl> attributes = new ArrayList<>(PsiTreeUtil.findChildrenOfType(file, JSXmlAttributeImpl.class));
    JSXmlAttributeElementType type = (JSXmlAttributeElementType)JSStubElementTypes.XML_ATTRIBUTE;
    // Panel's title is stubbed; the lowercase div's id is not.
    assertTrue(type.shouldCreateStub(attributes.get(0).getNode()));
    assertFalse(type.shouldCreateStub(attributes.get(1).getNode()));

    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    // The stub is created and read back with a null parent stub, passing through an in-memory byte
    // array in between.
    type.serialize(type.createStub(attributes.get(0), null), new StubOutputStream(bytes));
    XmlAttributeStub<JSXmlAttributeImpl> stub = type.deserialize(new StubInputStream(new ByteArrayInputStream(bytes.toByteArray())), null);
    // createPsi builds an attribute from the stub alone, and it still reports the name and the
    // value.
    XmlAttribute read = type.createPsi(stub);
    assertEquals("title", read.getName());
    assertEquals("a", read.getValue());
  }
}
