/*
 * Adds JSP EL support to the XHTML highlighting lexer. The constructor registers an EL embedment
 * handler and tells an underlying ELHostLexer which token type marks EL. Attribute values are
 * allowed to contain EL tokens, and createELLexer hands out one reused ELLexer for them.
 */
package com.intellij.lexer;

import com.intellij.psi.jsp.el.ELTokenType;
import com.intellij.psi.tree.IElementType;

public class XHtmlHighlightingLexerWithEL extends XHtmlHighlightingLexer
{

  public XHtmlHighlightingLexerWithEL(final Lexer baseLexer)
  {
    super(baseLexer);
    activateElSupport();
  }

  public void activateElSupport() {
    registerHandler(ELTokenType.JSP_EL_CONTENT,new HtmlHighlightingLexer.ElEmbeddmentHandler(this));

    // Unwraps merging adapter, then flex adapter; if any step does not match, only the handler
    // registration takes effect.
    Lexer baseLexer = getDelegate();
    if(baseLexer instanceof MergingLexerAdapter){
      baseLexer = ((MergingLexerAdapter)baseLexer).getOriginal();

      if(baseLexer instanceof FlexAdapter){
        FlexLexer flex = ((FlexAdapter)baseLexer).getFlex();

        if(flex instanceof ELHostLexer){
          ((ELHostLexer)flex).setElTypes(ELTokenType.JSP_EL_CONTENT, ELTokenType.JSP_EL_CONTENT);
        }
      }
    }
  }

  protected boolean isValidAttributeValueTokenType(IElementType tokenType) {
    return super.isValidAttributeValueTokenType(tokenType) || tokenType == ELTokenType.JSP_EL_CONTENT ;
  }

  protected Lexer createELLexer(Lexer newLexer) {
    // The ELLexer is created lazily on the first EL token and reused afterwards; for other token
    // types the passed lexer is returned unchanged.
    if (super.getTokenType() ==ELTokenType.JSP_EL_CONTENT){
      if (elLexer == null) elLexer = new ELLexer();
      newLexer = elLexer;
    }
    return newLexer;
  }
}
