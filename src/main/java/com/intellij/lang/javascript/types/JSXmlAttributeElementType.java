/*
 * Stub element type for XML attributes inside JavaScript-language files. Every stub operation
 * (serializing, indexing, creating PSI from a stub) goes through JSXmlAttributeStubImpl. The casts
 * assume every stub and PSI object passed in belongs to that implementation. Stubs are made only
 * for attributes that sit directly in a JSX literal expression whose tag name passes
 * JSXResolveUtil's component-name check.
 */
package com.intellij.lang.javascript.types;

import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JavaScriptFileType;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil;
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeImpl;
import com.intellij.lang.javascript.psi.stubs.impl.JSXmlAttributeStubImpl;
import com.intellij.psi.impl.source.xml.stub.XmlAttributeStub;
import com.intellij.psi.stubs.IStubElementType;
import com.intellij.psi.stubs.IndexSink;
import com.intellij.psi.stubs.StubElement;
import com.intellij.psi.stubs.StubInputStream;
import com.intellij.psi.stubs.StubOutputStream;
import com.intellij.psi.xml.IXmlAttributeElementType;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTokenType;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class JSXmlAttributeElementType  extends IStubElementType<XmlAttributeStub<JSXmlAttributeImpl>, XmlAttribute> implements PsiGenerator<XmlAttribute>, IXmlAttributeElementType  {
  public JSXmlAttributeElementType() {
    // The debug name and the JavaScript language identify this type, which is separate from the
    // platform's own XML attribute type.
    super("PsiElement(XML_ATTRIBUTE)", JavaScriptFileType.INSTANCE.getLanguage());
  }

  @Override
  public @Nullable XmlAttribute construct(final @NotNull ASTNode node) {
    return new JSXmlAttributeImpl(node);
  }

  @Override
  public XmlAttribute createPsi(final @NotNull XmlAttributeStub<JSXmlAttributeImpl> stub) {
    // The stub builds its PSI itself, so this type only casts and forwards the call.
    return ((JSXmlAttributeStubImpl)stub).createPsi();
  }

  @Override
  public @NotNull XmlAttributeStub<JSXmlAttributeImpl> createStub(final @NotNull XmlAttribute psi, final StubElement parentStub) {
    return new JSXmlAttributeStubImpl((JSXmlAttributeImpl)psi, parentStub, this);
  }

  @Override
  public @NotNull String getExternalId() {
    // This id identifies the type in serialized stub data, so it must stay stable and distinct
    // from other element types' ids.
    return "JS:XML_ATTRIBUTE";
  }

  @Override
  public void serialize(final @NotNull XmlAttributeStub stub, final @NotNull StubOutputStream dataStream) throws IOException {
    ((JSXmlAttributeStubImpl)stub).serialize(dataStream);
  }

  @Override
  public @NotNull XmlAttributeStub<JSXmlAttributeImpl> deserialize(final @NotNull StubInputStream dataStream, final StubElement parentStub) throws IOException {
    return new JSXmlAttributeStubImpl(dataStream, parentStub, this);
  }

  /**
   * Index entries come entirely from the stub's own index method, and this type adds nothing to
   * the sink.
   */
  @Override
  public void indexStub(final @NotNull XmlAttributeStub<JSXmlAttributeImpl> stub, final @NotNull IndexSink sink) {
    ((JSXmlAttributeStubImpl)stub).index(sink);
  }

  @Override
  public boolean shouldCreateStub(ASTNode node) {
    ASTNode treeParent = node.getTreeParent();
    // An attribute whose parent is anything but a JSX literal expression, such as an ordinary XML
    // tag, gets no stub.
    if (treeParent.getElementType() != JSElementTypes.JSX_XML_LITERAL_EXPRESSION) return false;
    ASTNode nameAst = treeParent.findChildByType(XmlTokenType.XML_TAG_NAME);
    // The tag-name token is searched only among the literal's direct children. If there is none,
    // null is passed to the component-name check in place of a name.
    return JSXResolveUtil.isComponentName(nameAst == null ? null : nameAst.getText());
  }
}
