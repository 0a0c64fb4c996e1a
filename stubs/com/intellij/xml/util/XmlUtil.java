// Stand-in for the host platform's XmlUtil: walking the XML elements under an element.
package com.intellij.xml.util;

import com.intellij.psi.PsiElement;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.impl.source.xml.XmlTagImpl;
import com.intellij.psi.search.PsiElementProcessor;
import com.intellij.psi.xml.XmlElementType;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class XmlUtil {
  private XmlUtil() {
  }

  /**
   * Hands each child of the element (and, when deep, theirs) to the processor; false when the processor stopped it.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  /** The XML file at the location, taken from the file's folder where relative; null where there is none. */
  public static @Nullable com.intellij.psi.xml.XmlFile findXmlFile(@Nullable com.intellij.psi.PsiFile base, @NotNull String location) {
    if (base == null || location.isEmpty() || base.getVirtualFile() == null || base.getVirtualFile().getParent() == null) return null;
    com.intellij.openapi.vfs.VirtualFile file = base.getVirtualFile().getParent().findFileByRelativePath(location);
    com.intellij.psi.PsiFile psiFile = file == null ? null : base.getManager().findFile(file);
    return psiFile instanceof com.intellij.psi.xml.XmlFile ? (com.intellij.psi.xml.XmlFile)psiFile : null;
  }

  public static boolean processXmlElements(@NotNull PsiElement element, @NotNull PsiElementProcessor processor, boolean deepFlag) {
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) {
      if (!processor.execute(child)) return false;
      if (deepFlag && !processXmlElements(child, processor, true)) return false;
    }
    return true;
  }

  /**
   * A new tag (not yet in any tree) for a child of the given tag: &lt;prefix:localName&gt;bodyText&lt;/prefix:localName&gt;, with
   * the prefix the parent knows for the namespace; without body text an empty tag.
   */
  public static @NotNull XmlTag createChildTag(@NotNull XmlTag xmlTag, @NotNull String localName, @Nullable String namespace,
                                               @Nullable String bodyText, boolean enforceNamespacesDeep) {
    String prefix = namespace == null ? null : xmlTag.getPrefixByNamespace(namespace);
    String qname = prefix == null || prefix.isEmpty() ? localName : prefix + ":" + localName;
    XmlTagImpl tag = new XmlTagImpl(XmlElementType.XML_TAG);
    tag.rawAddChildren(new LeafPsiElement(XmlTokenType.XML_START_TAG_START, "<"));
    tag.rawAddChildren(new LeafPsiElement(XmlTokenType.XML_NAME, qname));
    if (bodyText == null) {
      tag.rawAddChildren(new LeafPsiElement(XmlTokenType.XML_EMPTY_ELEMENT_END, "/>"));
      return tag;
    }
    tag.rawAddChildren(new LeafPsiElement(XmlTokenType.XML_TAG_END, ">"));
    if (!bodyText.isEmpty()) tag.rawAddChildren(new LeafPsiElement(XmlTokenType.XML_DATA_CHARACTERS, bodyText));
    tag.rawAddChildren(new LeafPsiElement(XmlTokenType.XML_END_TAG_START, "</"));
    tag.rawAddChildren(new LeafPsiElement(XmlTokenType.XML_NAME, qname));
    tag.rawAddChildren(new LeafPsiElement(XmlTokenType.XML_TAG_END, ">"));
    return tag;
  }
  /** Escapes the characters that XML text can't hold as they are (&, <, >, quotes). */
  public static @NotNull String escape(@NotNull String text) {
    StringBuilder result = new StringBuilder(text.length());
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      switch (c) {
        case '&' -> result.append("&amp;");
        case '<' -> result.append("&lt;");
        case '>' -> result.append("&gt;");
        case '"' -> result.append("&quot;");
        case '\'' -> result.append("&apos;");
        default -> result.append(c);
      }
    }
    return result.toString();
  }

  /** Registers the provider for the values of attributes with one of the names (without a namespace prefix) that the filter accepts. */
  public static void registerXmlAttributeValueReferenceProvider(@NotNull com.intellij.psi.PsiReferenceRegistrar registrar,
                                                                String @NotNull [] attributeNames,
                                                                @NotNull com.intellij.psi.filters.ElementFilter elementFilter,
                                                                @NotNull com.intellij.psi.PsiReferenceProvider provider) {
    registrar.registerReferenceProvider(com.intellij.patterns.XmlPatterns.xmlAttributeValue().withLocalName(attributeNames).with(
      new com.intellij.patterns.PatternCondition<com.intellij.psi.xml.XmlAttributeValue>("elementFilter") {
        @Override
        public boolean accepts(com.intellij.psi.xml.XmlAttributeValue value, com.intellij.util.ProcessingContext context) {
          return elementFilter.isClassAcceptable(value.getClass()) && elementFilter.isAcceptable(value, value);
        }
      }), provider);
  }
}
