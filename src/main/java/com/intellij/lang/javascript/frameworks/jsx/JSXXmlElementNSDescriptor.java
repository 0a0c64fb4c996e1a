/*
 * Namespace descriptor for JSX. It gives every looked-up tag a fresh JSXXmlElementDescriptor with
 * the same strict flag. It also lists root elements: first the tags declared through
 * TypeScriptJSXTagUtil.getAllTags, then, in non-strict mode, the root elements of the context's
 * default namespace descriptor. It has no name and no declaration.
 */
package com.intellij.lang.javascript.frameworks.jsx;

import com.intellij.lang.javascript.frameworks.jsx.tsx.TypeScriptJSXTagUtil;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.ecma6.impl.JSXXmlLiteralExpressionImpl;
import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlDocument;
import com.intellij.psi.xml.XmlFile;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ArrayUtil;
import com.intellij.xml.Html5SchemaProvider;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlNSDescriptor;
import com.intellij.xml.util.XmlUtil;

import java.util.Collection;
import java.util.function.Function;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSXXmlElementNSDescriptor implements XmlNSDescriptor {
  /**
   * Turns a declared tag signature into a descriptor anchored at its single source element.
   * Signatures without a single source element map to null and are dropped by nonNull below.
   */
  private final Function<JSRecordType.PropertySignature, XmlElementDescriptor> ELEMENT_DESCRIPTOR_MAPPER = new Function<>() {
    @Override
    public XmlElementDescriptor apply(@NotNull JSRecordType.PropertySignature element) {
      String elementName = element.getMemberName();
      assert elementName != null;
      PsiElement source = element.getMemberSource().getSingleElement();
      return source != null ? new JSXXmlElementDescriptor(elementName, source, myIsStrict) : null;
    }
  };

  @NotNull private final PsiElement myContext;

  private final boolean myIsStrict;
  private final boolean myInNamespace;

  JSXXmlElementNSDescriptor(@NotNull PsiElement context, boolean inNamespace, boolean strict) {
    myContext = context;
    myIsStrict = strict;
    myInNamespace = inNamespace;
  }


  @Override
  public @Nullable XmlElementDescriptor getElementDescriptor(@NotNull XmlTag tag) {
    return new JSXXmlElementDescriptor(tag.getName(), tag, myIsStrict);
  }

  @Override
  public XmlElementDescriptor @NotNull [] getRootElementsDescriptors(@Nullable XmlDocument document) {
    // Dotted tag names such as "a.b" offer no root elements.
    if (myInNamespace) {
      return XmlElementDescriptor.EMPTY_ARRAY;
    }
    Collection<JSRecordType.PropertySignature> tags = TypeScriptJSXTagUtil.getAllTags(myContext).values();
    XmlElementDescriptor[] descriptors = StreamEx.of(tags).map(ELEMENT_DESCRIPTOR_MAPPER).nonNull().toArray(XmlElementDescriptor.class);
    // Strict mode (TypeScript) stops at the declared tags and adds no HTML ones.
    if (myIsStrict) return descriptors;

    XmlNSDescriptor defaultNSDescriptor = JSXXmlLiteralExpressionImpl.getDefaultNSDescriptor(myContext);
    if (defaultNSDescriptor == null) return descriptors;

    XmlElementDescriptor[] parentDescriptors = defaultNSDescriptor.getRootElementsDescriptors(document);
    // Declared tags come first, followed by the default namespace's elements.
    return ArrayUtil.mergeArrays(descriptors, parentDescriptors);
  }

  @Override
  public @Nullable XmlFile getDescriptorFile() {
    // The descriptor file is the HTML5 schema, located relative to the context's containing file.
    return XmlUtil.findXmlFile(myContext.getContainingFile(), Html5SchemaProvider.getHtml5SchemaLocation());
  }

  @Override
  public PsiElement getDeclaration() {
    return null;
  }

  @Override
  public String getName(PsiElement context) {
    return null;
  }

  @Override
  public String getName() {
    return null;
  }

  @Override
  public void init(PsiElement element) {

  }
}
