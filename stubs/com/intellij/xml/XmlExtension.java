// Stand-in for the XML support's XmlExtension: how a kind of file treats its XML tags (tag name references, namespaces, attribute values).
package com.intellij.xml;

import com.intellij.lang.ASTNode;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.impl.source.xml.SchemaPrefix;
import com.intellij.psi.impl.source.xml.TagNameReference;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class XmlExtension {
  public static final ExtensionPointName<XmlExtension> EP_NAME = ExtensionPointName.create("com.intellij.xml.xmlExtension");

  /** The first registered extension available for the file, or null. */
  public static @Nullable XmlExtension getExtension(@NotNull PsiFile file) {
    for (XmlExtension extension : EP_NAME.getExtensionList()) {
      if (extension.isAvailable(file)) return extension;
    }
    return null;
  }

  public abstract boolean isAvailable(PsiFile file);

  public @Nullable TagNameReference createTagNameReference(ASTNode nameElement, boolean startTagFlag) {
    return new TagNameReference(nameElement, startTagFlag);
  }

  public @Nullable XmlNSDescriptor getNSDescriptor(XmlTag element, String namespace, boolean strict) {
    return element.getNSDescriptor(namespace, strict);
  }

  public boolean isCollapsibleTag(XmlTag tag) {
    return false;
  }

  public boolean shouldBeInserted(XmlAttributeDescriptor descriptor) {
    return descriptor.isRequired();
  }

  public @NotNull AttributeValuePresentation getAttributeValuePresentation(@Nullable XmlTag tag,
                                                                           @NotNull String attributeName,
                                                                           @NotNull String defaultAttributeQuote) {
    return new AttributeValuePresentation() {
      @Override
      public @NotNull String getPrefix() {
        return defaultAttributeQuote;
      }

      @Override
      public @NotNull String getPostfix() {
        return defaultAttributeQuote;
      }
    };
  }

  /** Whether a required attribute missing from the tag is supplied some other way; the plain XML answer is no. */
  public boolean isRequiredAttributeImplicitlyPresent(XmlTag tag, String attrName) {
    return false;
  }

  /** The xmlns:prefix attribute of the tag or one of its enclosing tags that declares the prefix, or null. */
  public @Nullable SchemaPrefix getPrefixDeclaration(XmlTag context, String namespacePrefix) {
    String name = "xmlns:" + namespacePrefix;
    for (PsiElement element = context; element instanceof XmlTag tag; element = tag.getParent()) {
      XmlAttribute attribute = tag.getAttribute(name);
      if (attribute != null) return new SchemaPrefix(attribute, TextRange.from("xmlns:".length(), namespacePrefix.length()), namespacePrefix);
    }
    return null;
  }

  /** What is put around an attribute's value when the attribute is inserted. */
  public interface AttributeValuePresentation {
    @NotNull String getPrefix();

    @NotNull String getPostfix();

    default boolean showAutoPopup() {
      return true;
    }
  }
}
