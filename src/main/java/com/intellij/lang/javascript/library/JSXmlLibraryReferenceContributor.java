/*
 * Attaches references to URL attribute values in HTML/XML markup by registering two providers with
 * the registrar. The first handles a link href, or a script src outside a module context, whose
 * value holds a library URL; it builds its reference through JSLibReferenceResolver. The second
 * handles src attributes that JSUrlImportsUtil treats as remote module imports with a supported
 * URL, and gives them a soft remote module reference. In each pair the filter decides whether a
 * value qualifies, and the provider runs only on values the filter accepted.
 */
package com.intellij.lang.javascript.library;

import com.intellij.lang.javascript.frameworks.modules.JSRemoteModuleReference;
import com.intellij.lang.javascript.frameworks.modules.JSUrlImportsUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiReference;
import com.intellij.psi.PsiReferenceContributor;
import com.intellij.psi.PsiReferenceProvider;
import com.intellij.psi.PsiReferenceRegistrar;
import com.intellij.psi.filters.ElementFilter;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlTag;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ProcessingContext;
import com.intellij.xml.util.HtmlUtil;
import com.intellij.xml.util.XmlUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * @see XmlUtil#registerXmlAttributeValueReferenceProvider
 */
public class JSXmlLibraryReferenceContributor extends PsiReferenceContributor {
  @Override
  public void registerReferenceProviders(@NotNull PsiReferenceRegistrar registrar) {
    // Both attribute names are registered, but the filter narrows them further: href only counts
    // on a link tag, and src only on a script tag.
    XmlUtil.registerXmlAttributeValueReferenceProvider(registrar, new String[]{"src", "href"}, new ElementFilter() {
      @Override
      public boolean isAcceptable(final Object element, final PsiElement context) {
        if (element instanceof XmlAttributeValue value) {
          final PsiElement attribute = value.getParent();
          // The parent check guards the cast, since a value is only examined when its parent
          // really is an attribute.
          if (attribute instanceof XmlAttribute && isLibraryReferenceAttribute((XmlAttribute)attribute, value)) {
            // An attribute in the right place still gets no reference unless its value contains a
            // library URL.
            return JSLibraryUtil.containsLibURL(value.getValue());
          }
        }
        return false;
      }

      @Override
      public boolean isClassAcceptable(final Class hintClass) {
        // Accepting every class leaves all filtering to isAcceptable.
        return true;
      }
    }, new PsiReferenceProvider() {
      @Override
      public PsiReference @NotNull [] getReferencesByElement(@NotNull final PsiElement element,
                                                             @NotNull final ProcessingContext context) {
        if (element instanceof XmlAttributeValue) {
          return new PsiReference[]{JSLibReferenceResolver.createReference((XmlAttributeValue)element)};
        }
        return PsiReference.EMPTY_ARRAY;
      }
    });
    // Remote module imports are detected on src alone, and the decision of which tags and contexts
    // qualify is left to JSUrlImportsUtil.
    XmlUtil.registerXmlAttributeValueReferenceProvider(registrar, new String[]{"src"}, new ElementFilter() {
      @Override
      public boolean isAcceptable(Object element, PsiElement context) {
        if (element instanceof XmlAttributeValue xmlAttributeValue) {
          XmlAttribute xmlAttribute = ObjectUtils.tryCast(xmlAttributeValue.getParent(), XmlAttribute.class);
          if (xmlAttribute != null && JSUrlImportsUtil.isRemoteModuleReferenceAttribute(xmlAttribute, xmlAttributeValue)) {
            return JSUrlImportsUtil.isSupportedRemoteModuleUrl(xmlAttributeValue.getValue());
          }
        }
        return false;
      }

      @Override
      public boolean isClassAcceptable(Class hintClass) {
        return true;
      }
    }, new PsiReferenceProvider() {
      @Override
      public PsiReference @NotNull [] getReferencesByElement(@NotNull PsiElement element,
                                                             @NotNull ProcessingContext context) {
        if (element instanceof XmlAttributeValue xmlAttributeValue) {
          // The offset places the reference at the unquoted value text inside the attribute value
          // element; for a quoted value such as "x.js" the text starts one character in, which
          // gives 1.
          return new PsiReference[]{new JSRemoteModuleReference(element, xmlAttributeValue.getValue(),
                                                                xmlAttributeValue.getValueTextRange().getStartOffset() -
                                                                element.getTextRange().getStartOffset()) {
            @Override
            public boolean isSoft() {
              return true;
            }
          }};
        }
        return PsiReference.EMPTY_ARRAY;
      }
    });
  }

  /**
   * Public so other code can use the same rule for deciding which attributes are library
   * references; the value may be null.
   */
  public static boolean isLibraryReferenceAttribute(@NotNull final XmlAttribute attribute, @Nullable final XmlAttributeValue value) {
    return isLinkLibraryReference(attribute) || isScriptLibraryReference(attribute, value);
  }

  private static boolean isLinkLibraryReference(@NotNull final XmlAttribute attribute) {
    // The tag name is compared exactly, so only a lowercase "link" matches.
    return "href".equals(attribute.getName()) && "link".equals(attribute.getParent().getName());
  }

  private static boolean isScriptLibraryReference(@NotNull final XmlAttribute attribute, @Nullable final XmlAttributeValue attributeValue) {
    if (!"src".equals(attribute.getName())) return false;
    final XmlTag tag = attribute.getParent();
    // A script that is a module context is excluded here, so its src is not treated as a library
    // reference.
    return HtmlUtil.isScriptTag(tag) && !JSUrlImportsUtil.isModuleContext(tag, attributeValue);
  }
}
