/*
 * Registers JavaScript and CSS injections into the attribute values and tag text of XML tags in
 * the two Mozilla namespaces, and skips files whose language is HTML. Attribute values get
 * JavaScript for attributes whose names start with "on" and CSS for style, in both cases over the
 * text inside the quotes. Tag text is either injected as plain script or wrapped in a prefix and
 * suffix built from the tag and its ancestors, so the fragment parses as a function body or an
 * initializer.
 */
package com.intellij.lang.javascript.frameworks.mozilla;

import com.google.common.collect.ImmutableList;
import com.intellij.lang.Language;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lang.injection.MultiHostInjector;
import com.intellij.lang.injection.MultiHostRegistrar;
import com.intellij.lang.javascript.JSTargetedInjector;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.injections.JSInXmlLanguagesInjector;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.html.HtmlTag;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlAttributeValue;
import com.intellij.psi.xml.XmlElement;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlText;
import com.intellij.xml.util.HtmlUtil;

import java.util.List;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

//injects JavaScript and CSS into XUL/XBL attribute values and JavaScript into XUL/XBL tag text
public class XulLanguageInjector implements MultiHostInjector, JSTargetedInjector {
  /**
   * This nested holder makes the CSS lookup run on first use rather than when the injector class
   * loads. The result is null when no language with that ID is registered, and the style branch
   * checks for that.
   */
  private static class Holder {
    private static final Language cssLanguage = Language.findLanguageByID("CSS");
  }

  private final ImmutableList<Class<? extends XmlElement>> myElementsToInjectIn = ImmutableList.of(XmlAttributeValue.class, XmlText.class);

  public static boolean isMozillaXulOrXblNs(@NonNls String ns) {
    return "http://www.mozilla.org/xbl".equals(ns) ||
           "http://www.mozilla.org/keymaster/gatekeeper/there.is.only.xul".equals(ns);
  }

  /**
   * Returns the parent's name attribute only when the parent's local name equals s, and an empty
   * string otherwise; for example, a getter under a property tag named x yields x.
   */
  private static String getNameFromTag(XmlTag parentTag, @NonNls String s) {
    return parentTag != null && s.equals(parentTag.getLocalName()) ? parentTag.getAttributeValue("name") : "";
  }

  @Override
  public void getLanguagesToInject(@NotNull MultiHostRegistrar registrar, @NotNull final PsiElement host) {
    // Hosts in HTML files are left alone; the file's language is read only from a valid host.
    if (host.isValid() && host.getContainingFile().getLanguage().is(HTMLLanguage.INSTANCE)) return;

    if (host instanceof XmlAttributeValue) {
      final PsiElement attribute = host.getParent();
      if (attribute instanceof XmlAttribute attr) {
        final XmlTag tag = attr.getParent();
        if (tag == null || !tag.isValid()) return;
        // A value shorter than two characters is rejected here because the quote-trimming range
        // below needs at least the two quote characters.
        if (host.getTextLength() < 2) return;

        final String ns = tag.getNamespace();
        if (!isMozillaXulOrXblNs(ns)) return;
        @NonNls final String attrName = attr.getName();
        if (attrName.startsWith("on")) {
          // Skips the quotes: for the text "f()" of length 5 the range runs from 1 to 4, which
          // covers f().
          final TextRange range = new TextRange(1, host.getTextLength() - 1);
          registrar.startInjecting(JavascriptLanguage.INSTANCE)
            .addPlace(null, null, (PsiLanguageInjectionHost)host, range).doneInjecting();
        }
        else if ("style".equals(attrName) && Holder.cssLanguage != null) {
          // The prefix and suffix wrap the declarations in a rule, so the CSS parser sees a
          // complete ruleset.
          registrar.startInjecting(Holder.cssLanguage)
            .addPlace("inline.style {", "}", (PsiLanguageInjectionHost)host, new TextRange(1, host.getTextLength() - 1))
            .doneInjecting();
        }
      }
    }
    else if (host instanceof XmlText) {
      final PsiElement parent = host.getParent();
      if (parent instanceof XmlTag tag && parent.isValid()) {
        final String ns = tag.getNamespace();
        if (!isMozillaXulOrXblNs(ns)) return;

        @NonNls final String localName = tag.getLocalName();
        final @NonNls String prefix, suffix;
        // Script tags get their text injected without any wrapping; HtmlTag instances are excluded
        // from this branch.
        if (HtmlUtil.isScriptTag(tag) && !(tag instanceof HtmlTag)) {
          Language language = JavascriptLanguage.INSTANCE;
          JSInXmlLanguagesInjector.injectToXmlText(registrar, host, language, null, null);
        }
        else {
          // Tags not listed here receive no injection.
          switch (localName) {
            case "getter" -> {
              final String name = getNameFromTag(tag.getParentTag(), "property");
              prefix = "function get " + name + "() {";
              suffix = "}";
            }
            case "setter" -> {
              final String name = getNameFromTag(tag.getParentTag(), "property");
              prefix = "function set " + name + "(val) {";
              suffix = "}";
            }
            case "body" -> {
              final XmlTag parentTag = tag.getParentTag();
              final String name = getNameFromTag(parentTag, "method");
              final StringBuilder signature = new StringBuilder();
              if (parentTag != null) {
                // Parameter names are joined with commas, so parameters a and b under method m
                // give the prefix function m(a, b) {.
                for (final XmlTag ptag: parentTag.findSubTags("parameter")) {
                  if (signature.length() > 0) {
                    signature.append(", ");
                  }
                  signature.append(ptag.getAttributeValue("name"));
                }
              }
              prefix = "function " + name + "(" + signature + ") {";
              suffix = "}";
            }
            case "field" -> {
              // Field text is the initializer expression, so no closing suffix is needed.
              prefix = "var " + tag.getAttributeValue("name") + " = ";
              suffix = "";
            }
            case "handler" -> {
              prefix = "function " + tag.getAttributeValue("event") + "() {";
              suffix = "}";
            }
            case "constructor" -> {
              final XmlTag parentTag = tag.getParentTag();
              final XmlTag grandParentTag = parentTag != null ? parentTag.getParentTag() : null;
              // The function name comes from the id attribute of the tag two levels above the
              // constructor.
              prefix = "function " + (grandParentTag != null ? grandParentTag.getAttributeValue("id") : null) + "() {";
              suffix = "}";
            }
            default -> {
              return;
            }
          }
          JSInXmlLanguagesInjector.injectToXmlText(registrar, host, JavascriptLanguage.INSTANCE, prefix, suffix);
        }
      }
    }
  }

  @Override
  @NotNull
  public List<? extends Class<? extends PsiElement>> elementsToInjectIn() {
    // Returns the one immutable list held by this injector, so every caller gets the same
    // instance.
    return myElementsToInjectIn;
  }
}
