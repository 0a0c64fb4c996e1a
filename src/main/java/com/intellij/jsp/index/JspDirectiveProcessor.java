/*
 * Finds page directives in JSP or JSPX source text and passes each one to a subclass through the
 * abstract callback, along with its kind and a start offset. Plain JSP text goes through a lexer
 * that picks up directive tokens and rewrites jsp:directive.include tags as classic include
 * directives. JSPX text goes through a streaming XML parser that rebuilds each JSP-namespace
 * directive element as <%@ ... %> text. Both routes meet in one private method, which parses the
 * text into a directive tree inside a throwaway holder and drops it when no directive kind is
 * found.
 */
package com.intellij.jsp.index;

import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.StdFileTypes;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.DummyHolder;
import com.intellij.psi.impl.source.codeStyle.CodeEditUtil;
import com.intellij.psi.impl.source.jsp.jspXml.JspDirective;
import com.intellij.psi.impl.source.parsing.jsp.JspLexer2;
import com.intellij.psi.impl.source.tree.FileElement;
import com.intellij.psi.impl.source.tree.TreeElement;
import com.intellij.psi.jsp.BaseJspElementType;
import com.intellij.psi.jsp.BaseJspFile;
import com.intellij.psi.jsp.BaseJspUtil;
import com.intellij.psi.jsp.JspDirectiveKind;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.xml.XmlTag;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.text.CharArrayUtil;
import com.intellij.util.xml.NanoXmlBuilder;
import com.intellij.util.xml.NanoXmlUtil;

import java.util.Collections;

abstract public class JspDirectiveProcessor {
  protected final PsiManager psiManager;
  protected final BaseJspFile originalFile;
  private final boolean isJspx;

  /**
   * Leaves originalFile null, so the holders built later get no original file attached.
   */
  public JspDirectiveProcessor(final PsiManager psiManager, final boolean isJspx) {
    this.psiManager = psiManager;
    this.isJspx = isJspx;
    originalFile = null;
  }

  /**
   * Takes the JSPX choice and the manager from the given file, so the file must not be null.
   */
  public JspDirectiveProcessor(final BaseJspFile original) {
    originalFile = original;
    isJspx = original.getFileType().equals(StdFileTypes.JSPX);
    psiManager = original.getManager();
  }

  /**
   * Called only for directives whose kind was recognised; startOffset is 0 for every JSPX
   * directive.
   */
  abstract protected void processDirective(final XmlTag directive, final JspDirectiveKind kind, int startOffset);

  public void processDirectives(final CharSequence chars) {
    if (isJspx) processJspx(chars); else processJsp(chars);
  }

  private void processJsp(final CharSequence chars) {
    final Lexer lexer = new JspLexer2(Collections.singleton("xml"), false, false);
    lexer.start(chars);
    // jsp:directive.include tags are reported as equivalent <%@include file="..."%> directives
    boolean isInclude = false, isFileAttr = false;
    IElementType type;
    while ((type = lexer.getTokenType()) != null) {
      if (type == BaseJspElementType.JSP_DIRECTIVE) {
        processDirective(lexer.getTokenSequence(), lexer.getTokenStart());
      }
      else if (type == XmlTokenType.XML_NAME) {
        if (isInclude) {
          // Once inside an include tag, each attribute name sets or clears the flag, so only a
          // value that follows a name of exactly "file" is used.
          isFileAttr = "file".contentEquals(lexer.getTokenSequence());
        }
        else if ("jsp:directive.include".contentEquals(lexer.getTokenSequence())) {
          isInclude = true;
        }
      }
      else if (isFileAttr && type == XmlTokenType.XML_ATTRIBUTE_VALUE_TOKEN) {
        // A value token a.jsp becomes <%@include file="a.jsp"%>, reported at the start of the
        // value token rather than the start of the tag.
        processDirective("<%@include file=\"" + lexer.getTokenSequence() + "\"%>", lexer.getTokenStart());
        isInclude = isFileAttr = false;
      }
      else if (type == XmlTokenType.XML_EMPTY_ELEMENT_END || type == XmlTokenType.XML_TAG_END) {
        // Clearing both flags at each tag end keeps an include tag without a file attribute from
        // affecting the next tag.
        isInclude = isFileAttr = false;
      }
      lexer.advance();
    }
  }

  private void processDirective(final CharSequence bufferSequence, final int start) {
    // The holder gives the parsed directive a file context in the directive's language, without
    // touching any real file.
    DummyHolder dummyHolder = new DummyHolder(psiManager, null, BaseJspElementType.JSP_DIRECTIVE.getLanguage());
    if (null != originalFile) dummyHolder.setOriginalFile(originalFile);
    final FileElement holderElement = dummyHolder.getTreeElement();
    final JspDirective directive = (JspDirective) BaseJspElementType.JSP_DIRECTIVE.parse(bufferSequence, holderElement.getCharTable());
    holderElement.rawAddChildren((TreeElement) directive);
    // Adding the directive to the holder before the kind lookup gives it a parent, and it is
    // marked as generated code.
    CodeEditUtil.setNodeGenerated((TreeElement) directive, true);
    JspDirectiveKind directiveKind = BaseJspUtil.getDirectiveKindByTag(directive);
    if (directiveKind != null) processDirective(directive, directiveKind, start);
  }

  private void processJspx(final CharSequence chars) {
    NanoXmlUtil.parse(CharArrayUtil.readerFromCharSequence(chars), new NanoXmlBuilder() {
      final StringBuilder buf = new StringBuilder(50);
      JspDirectiveKind directiveKind;

      public void startElement(final String name, final String nsPrefix, final String nsURI, String systemID, final int lineNr) {
        // Only elements in the JSP page namespace can start a directive; a name with no known kind
        // leaves the buffer empty.
        if ("http://java.sun.com/JSP/Page".equals(nsURI)) {
          directiveKind = BaseJspUtil.getDirectiveKindByName(name);
          if (directiveKind != null) {
            buf.append("<%@").append(name);
          }
        }
      }

      public void addAttribute(final String key, final String nsPrefix, final String nsURI, final String value, final String type) {
        if (directiveKind != null) buf.append(' ').append(key).append("=\"").append(value).append('"');
      }

      public void elementAttributesProcessed(final String name, final String nsPrefix, final String nsURI) {
        if (directiveKind != null) {
          buf.append("%>");
          // The builder callbacks here receive only line numbers, not character offsets, so 0 is
          // passed as the start.
          JspDirectiveProcessor.this.processDirective(buf, 0);
          // Resetting the buffer and the kind keeps the text and attributes of one directive out
          // of the next.
          buf.setLength(0);
          directiveKind = null;
        }
      }
    });
  }
}
