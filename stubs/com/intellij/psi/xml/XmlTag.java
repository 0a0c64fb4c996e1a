// Stand-in for the host platform's XmlTag: an XML tag in the tree.
package com.intellij.psi.xml;

public interface XmlTag extends XmlTagChild {
  XmlTag[] EMPTY = new XmlTag[0];

  @org.jetbrains.annotations.NotNull String getName();

  @org.jetbrains.annotations.Nullable XmlAttribute getAttribute(String qname);

  XmlAttribute @org.jetbrains.annotations.NotNull [] getAttributes();

  @org.jetbrains.annotations.NotNull String getNamespaceByPrefix(String prefix);

  @org.jetbrains.annotations.Nullable String getPrefixByNamespace(String namespace);

  String[] knownNamespaces();

  @org.jetbrains.annotations.Nullable com.intellij.xml.XmlNSDescriptor getNSDescriptor(String namespace, boolean strict);

  @org.jetbrains.annotations.NotNull XmlTagValue getValue();

  /** The name without its namespace prefix. */
  default @org.jetbrains.annotations.NotNull String getLocalName() {
    String name = getName();
    return name.substring(name.indexOf(':') + 1);
  }

  /** The namespace of the tag's prefix (none: the default one), as the tag and its enclosing tags declare it; "" where none does. */
  default @org.jetbrains.annotations.NotNull String getNamespace() {
    String name = getName();
    int colon = name.indexOf(':');
    return getNamespaceByPrefix(colon < 0 ? "" : name.substring(0, colon));
  }

  /** The value of the attribute of that name, or null where the tag has none. */
  default @org.jetbrains.annotations.Nullable String getAttributeValue(String qname) {
    XmlAttribute attribute = getAttribute(qname);
    return attribute == null ? null : attribute.getValue();
  }

  /** The tags directly inside this one whose name is the given one, in order. */
  default XmlTag @org.jetbrains.annotations.NotNull [] findSubTags(String qname) {
    return java.util.Arrays.stream(getSubTags()).filter(tag -> qname.equals(tag.getName())).toArray(XmlTag[]::new);
  }

  /** The descriptor that the first registered element descriptor provider gives the tag, or null. */
  default @org.jetbrains.annotations.Nullable com.intellij.xml.XmlElementDescriptor getDescriptor() {
    for (com.intellij.psi.impl.source.xml.XmlElementDescriptorProvider provider : com.intellij.openapi.extensions.ExtensionPointName
      .<com.intellij.psi.impl.source.xml.XmlElementDescriptorProvider>create("com.intellij.xml.elementDescriptorProvider").getExtensionList()) {
      com.intellij.xml.XmlElementDescriptor descriptor = provider.getDescriptor(this);
      if (descriptor != null) return descriptor;
    }
    return null;
  }

  /** The tags directly inside this one, in order. */
  default XmlTag @org.jetbrains.annotations.NotNull [] getSubTags() {
    return com.intellij.psi.util.PsiTreeUtil.getChildrenOfTypeAsList(this, XmlTag.class).toArray(EMPTY);
  }

  /**
   * Gives the attribute the value: an attribute of that name takes the new text; else an attribute parsed from
   * {@code <name qname="value"/>} in the file's own type is put, with the space before it, after the last attribute (or the name).
   */
  default @org.jetbrains.annotations.Nullable XmlAttribute setAttribute(String qname, @org.jetbrains.annotations.Nullable String value) {
    String text = "<" + getName() + " " + qname + "=\"" + (value == null ? "" : value) + "\"/>";
    com.intellij.psi.PsiFile sample = com.intellij.psi.PsiFileFactory.getInstance(getProject())
      .createFileFromText(getContainingFile().getName(), getContainingFile().getFileType(), text);
    XmlAttribute created = com.intellij.psi.util.PsiTreeUtil.findChildOfType(sample, XmlAttribute.class);
    if (created == null) return null;
    com.intellij.lang.ASTNode copy = created.getNode().copyElement();
    XmlAttribute existing = getAttribute(qname);
    if (existing != null) {
      existing.getNode().getTreeParent().replaceChild(existing.getNode(), copy);
      return (XmlAttribute)copy.getPsi();
    }
    XmlAttribute[] attributes = getAttributes();
    com.intellij.lang.ASTNode anchor = attributes.length > 0 ? attributes[attributes.length - 1].getNode()
                                                             : XmlChildRole.START_TAG_NAME_FINDER.findChild(getNode());
    if (anchor == null) return null;
    com.intellij.lang.ASTNode before = anchor.getTreeNext();
    com.intellij.psi.PsiElement space = created.getPrevSibling();
    if (space instanceof com.intellij.psi.PsiWhiteSpace) anchor.getTreeParent().addChild(space.getNode().copyElement(), before);
    anchor.getTreeParent().addChild(copy, before);
    return (XmlAttribute)copy.getPsi();
  }
}
