/*
 * Describes a web components tag to the XML support by answering every question from the tag
 * itself. Names come from the tag. Child descriptors come from the namespace descriptor the tag
 * resolves. Attribute descriptors come from getAttributeNames, which subclasses override.
 * getAttributesDescriptors and the XmlAttribute overload both route through
 * getAttributeDescriptor(String, XmlTag), so overriding that one method changes all three results.
 */
package com.intellij.webcomponents.descriptor;

import com.intellij.psi.PsiElement;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.intellij.webcomponents.util.WebComponentsUtil;
import com.intellij.xml.XmlAttributeDescriptor;
import com.intellij.xml.XmlElementDescriptor;
import com.intellij.xml.XmlElementsGroup;
import com.intellij.xml.XmlNSDescriptor;
import com.intellij.xml.impl.schema.AnyXmlAttributeDescriptor;

import java.util.List;
import java.util.Objects;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Descriptor of a web components tag that declares a fixed set of attributes; by default only
 * name. The tag names itself and is its own declaration; its child tags are described by the
 * tag's namespace, and it takes any content.
 */
public class SimpleTagWithNameDescriptor implements XmlElementDescriptor {
  protected final XmlTag myTag;

  public SimpleTagWithNameDescriptor(@NotNull XmlTag tag) {
    myTag = tag;
  }

  /**
   * Subclasses override this to declare their attributes. The list order is the order in which
   * getAttributesDescriptors reports them.
   */
  protected @NotNull List<String> getAttributeNames() {
    return List.of(WebComponentsUtil.NAME);
  }

  @Override
  public String getQualifiedName() {
    return myTag.getName();
  }

  @Override
  public String getDefaultName() {
    return myTag.getName();
  }

  @Override
  public XmlElementDescriptor[] getElementsDescriptors(XmlTag context) {
    XmlNSDescriptor descriptor = getNSDescriptor();
    // With no namespace descriptor the tag offers no child tags. Otherwise every root element of
    // the namespace is offered, queried with null rather than the context tag.
    return descriptor == null ? EMPTY_ARRAY : descriptor.getRootElementsDescriptors(null);
  }

  @Override
  public @Nullable XmlElementDescriptor getElementDescriptor(XmlTag childTag, XmlTag contextTag) {
    XmlNSDescriptor descriptor = getNSDescriptor();
    return descriptor == null ? null : descriptor.getElementDescriptor(childTag);
  }

  @Override
  public XmlAttributeDescriptor[] getAttributesDescriptors(@Nullable XmlTag context) {
    // Each declared name goes back through getAttributeDescriptor, and null results are dropped.
    // An override that returns null for a declared name therefore removes that name from the list.
    return getAttributeNames().stream().map(name -> getAttributeDescriptor(name, context)).filter(Objects::nonNull)
      .toArray(XmlAttributeDescriptor[]::new);
  }

  @Override
  public @Nullable XmlAttributeDescriptor getAttributeDescriptor(XmlAttribute attribute) {
    // The attribute's parent tag serves as the context for the name lookup.
    return getAttributeDescriptor(attribute.getName(), attribute.getParent());
  }

  @Override
  public @Nullable XmlAttributeDescriptor getAttributeDescriptor(@NonNls String attributeName, @Nullable XmlTag context) {
    for (String name : getAttributeNames()) {
      // Matching ignores case, so NAME in the file matches name in the list. The descriptor is
      // built with the declared spelling, not the file's spelling. A name missing from the list
      // gives null.
      if (name.equalsIgnoreCase(attributeName)) {
        return new AnyXmlAttributeDescriptor(name);
      }
    }
    return null;
  }

  @Override
  public @Nullable XmlNSDescriptor getNSDescriptor() {
    // Uses the tag's own namespace, so child lookups depend on the namespace the tag is in.
    return myTag.getNSDescriptor(myTag.getNamespace(), false);
  }

  @Override
  public @Nullable XmlElementsGroup getTopGroup() {
    return null;
  }

  @Override
  public int getContentType() {
    return CONTENT_TYPE_ANY;
  }

  @Override
  public @Nullable String getDefaultValue() {
    return null;
  }

  @Override
  public PsiElement getDeclaration() {
    return myTag;
  }

  @Override
  public String getName(PsiElement context) {
    return getName();
  }

  @Override
  public String getName() {
    return myTag.getName();
  }

  /**
   * Nothing to set up, since all state is the tag passed to the constructor.
   */
  @Override
  public void init(PsiElement element) {
  }
}
