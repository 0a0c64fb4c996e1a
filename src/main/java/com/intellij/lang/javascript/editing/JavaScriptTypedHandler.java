/*
 * Reacts to keystrokes in JavaScript-dialect code. checkAutoPopup decides whether a typed
 * character should open member lookup or parameter info. beforeCharTyped runs before the character
 * is inserted: it pairs or overtypes generic angle brackets, inserts E4X closing tags and brace
 * pairs, steps over an existing semicolon and wraps a lone arrow parameter in parentheses.
 * charTyped runs after insertion: it finishes generic pairing, re-indents lines and turns a string
 * into a template literal when "${" is typed. The myJavaScriptLTTyped flag carries a decision from
 * beforeCharTyped to the charTyped call that follows for the same '<'.
 */
package com.intellij.lang.javascript.editing;

import com.intellij.application.options.CodeStyle;
import com.intellij.application.options.editor.WebEditorOptions;
import com.intellij.codeInsight.AutoPopupController;
import com.intellij.codeInsight.CodeInsightSettings;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.codeInsight.editorActions.TypedHandlerUtil;
import com.intellij.lang.Language;
import com.intellij.lang.ecmascript6.psi.ES6FromClause;
import com.intellij.lang.ecmascript6.psi.ES6ImportCall;
import com.intellij.lang.ecmascript6.psi.ES6ImportDeclaration;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JSDocElementType;
import com.intellij.lang.javascript.JSDocTokenTypes;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSExtendedLanguagesTokenSetProvider;
import com.intellij.lang.javascript.JSKeywordSets;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.editor.JSEditorOptions;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.inspections.JSStringConcatenationToES6TemplateInspection;
import com.intellij.lang.javascript.psi.JSArgumentList;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameterListElement;
import com.intellij.lang.javascript.psi.JSSwitchStatement;
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeImpl;
import com.intellij.lang.javascript.psi.e4x.impl.JSXmlAttributeValueImpl;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.EditorModificationUtil;
import com.intellij.openapi.editor.EditorModificationUtilEx;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.StringEscapesTokenTypes;
import com.intellij.psi.codeStyle.CodeStyleManager;
import com.intellij.psi.impl.source.html.HtmlFileImpl;
import com.intellij.psi.impl.source.tree.LeafPsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.psi.xml.XmlToken;
import com.intellij.psi.xml.XmlTokenType;
import com.intellij.util.text.CharArrayUtil;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaScriptTypedHandler extends TypedHandlerDelegate{
  /**
   * Set by beforeCharTyped when a typed '<' should get a matching '>', and reset to false by the
   * next charTyped, which inserts that '>'. It is recomputed on every beforeCharTyped call that
   * passes the dialect check, so a stale true value is cleared by any other key.
   */
  private boolean myJavaScriptLTTyped;

  public JavaScriptTypedHandler() {
  }

  /**
   * Token sets passed to TypedHandlerUtil as the tokens that cannot occur inside a generic
   * reference. One set is for script code, the other for JSDoc comments.
   */
  public static final class Holder {
    public static final TokenSet INVALID_INSIDE_REFERENCE = TokenSet.create(
      JSTokenTypes.SEMICOLON,
      JSTokenTypes.LBRACE,
      JSTokenTypes.RBRACE);

    public static final TokenSet INVALID_INSIDE_JSDOC_GENERIC = TokenSet.create(
      JSDocTokenTypes.DOC_COMMENT_END);
  }


  @Override
  public @NotNull Result checkAutoPopup(char charTyped, @NotNull Project project, @NotNull Editor editor, @NotNull PsiFile file) {
    // The cheap character, dialect and lexer filters run first, so the document commit is paid
    // only for characters that may open a popup.
    if (!charOfInterest(charTyped)) return Result.CONTINUE;

    if (!isJSDialect(editor, file)) return Result.CONTINUE;

    final int offset = editor.getCaretModel().getOffset();
    if (isNotApplicableByLexer(charTyped, editor, offset)) return Result.CONTINUE;

    // The commit is skipped when the file has a context element; otherwise it brings the PSI in
    // line with the document before findElementAt is used.
    if (file.getContext() == null) PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
    return checkAutoPopupByChar(charTyped, project, editor, file, offset);
  }

  /**
   * Checks run in order and the first match decides. '/' in a module path opens lookup. ' ' or ','
   * in call arguments opens parameter info. A ',' elsewhere stops with no popup. '{' in a JSX
   * attribute opens lookup. Comments, literals, conditionals and switch children are skipped. '<'
   * needs a '.' before it. Everything else opens member lookup and returns STOP.
   */
  @NotNull
  private static Result checkAutoPopupByChar(final char charTyped,
                                             final @NotNull Project project,
                                             final @NotNull Editor editor,
                                             final @NotNull PsiFile file, final int offset) {
    AutoPopupController autoPopupController = AutoPopupController.getInstance(project);

    PsiElement element = file.findElementAt(offset);

    if (charTyped == '/') {
      // Lookup opens only for a string that sits in an import or a require call, such as
      // require("./lib/"). Any other '/' returns CONTINUE without a popup.
      if (element instanceof LeafPsiElement && ((LeafPsiElement) element).getElementType() == JSTokenTypes.STRING_LITERAL) {
        element = element.getParent();
        if (isImportOrRequireCall(element)) {
          autoPopupController.autoPopupMemberLookup(editor, null);
          return Result.STOP;
        }
      }
      return Result.CONTINUE; // prevent letter popup mode
    }

    if (charTyped == ' ' || charTyped == ',') {
      if (element != null && element.getParent() instanceof JSArgumentList) { // inside call arguments
        autoPopupController.autoPopupParameterInfo(editor, null);
        return Result.STOP;
      }
      else if (charTyped == ',') {
        // A ',' outside an argument list ends here with STOP, so it never reaches the member
        // lookup at the end.
        return Result.STOP;
      }
    }

    if (charTyped == '{') {
      if (element != null && element.getParent() instanceof JSXmlAttributeImpl) { // inside JSX expression
        autoPopupController.autoPopupMemberLookup(editor, null);
        return Result.STOP;
      }
      else {
        return Result.CONTINUE;
      }
    }

    if (element != null) {
      if (PsiTreeUtil.getNonStrictParentOfType(element, PsiComment.class, JSLiteralExpression.class, JSConditionalExpression.class) != null ||
          element.getParent() instanceof JSSwitchStatement) {
        return Result.CONTINUE;  // prevent auto-popup in comments and literals
      }

      // When the caret is on whitespace, the previous leaf is used, so "a ? b : " with the caret
      // after the space is still seen as part of a conditional.
      if (element instanceof PsiWhiteSpace) {
        element = PsiTreeUtil.prevLeaf(element);
      }
      // prevLeaf is null at the very start of the file; that case also returns CONTINUE.
      if (element == null || PsiTreeUtil.getNonStrictParentOfType(element, JSConditionalExpression.class) != null) {
        return Result.CONTINUE;
      }
    }
    if (charTyped == '<') {
      final Document document = editor.getDocument();

      int o = offset;

      // For "x.<" lookup proceeds, while for "a <" the previous character is not '.' and CONTINUE
      // is returned. At offset 0 the guard fails and lookup still opens.
      if (o > 0 && o <= document.getTextLength() && document.getCharsSequence().charAt(o - 1) != '.') {
        return Result.CONTINUE;
      } // otherwise proceed to the member lookup
    }

    autoPopupController.autoPopupMemberLookup(editor, null);

    return Result.STOP;
  }

  /**
   * Returns true when the element is a from clause or import declaration, or its parent is a
   * dynamic import call. It also returns true for a literal whose grandparent is a require call,
   * as in literal, then argument list, then require(...).
   */
  private static boolean isImportOrRequireCall(@Nullable PsiElement element) {
    if (element == null) {
      return false;
    }

    if (element instanceof ES6FromClause || element instanceof ES6ImportDeclaration || element.getParent() instanceof ES6ImportCall) {
      return true;
    }

    if (element instanceof JSLiteralExpression) {
      PsiElement parent = element.getParent();
      if (parent == null) {
        return false;
      }

      PsiElement grandParent = parent.getParent();
      if (grandParent instanceof JSCallExpression && ((JSCallExpression)grandParent).isRequireCall()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns true when the lexer shows no popup is wanted. A space counts only after "new", ':' or
   * ',', so "new |" passes and "foo |" is rejected. That text check applies only when offset is
   * above 3. Offset 0 is always rejected. The token before the caret is then tested.
   */
  private static boolean isNotApplicableByLexer(final char charTyped, final Editor editor, final int offset) {
    if (charTyped == ' ') {
      final Document document = editor.getDocument();
      CharSequence chars = document.getCharsSequence();
      if (offset > 3 && offset <= document.getTextLength() &&
          (
            chars.charAt(offset - 1) != 'w' || chars.charAt(offset - 2) != 'e' || chars.charAt(offset - 3) != 'n'
          )
          &&
          chars.charAt(offset - 1) != ':' && chars.charAt(offset - 1) != ','
        ) {
        return true;
      } // there can be "new something" completion e.g. new Array(...)
    }

    if (offset == 0) return true;
    HighlighterIterator hi = createHighlighterIterator(editor, offset - 1);

    IElementType tokenType = hi.getTokenType();
    if (JSTokenTypes.COMMENTS.contains(tokenType) ||
        tokenType instanceof JSDocElementType ||
        StringEscapesTokenTypes.STRING_LITERAL_ESCAPES.contains(tokenType) ||
        (JSTokenTypes.STRING_LITERALS.contains(tokenType) && charTyped != '/') // prevent auto-popup complete in string literal
      ) {
      return true;
    }
    return false;
  }

  /**
   * The only characters checkAutoPopup acts on; any other returns CONTINUE at once.
   */
  private static boolean charOfInterest(char charTyped) {
    return charTyped == '<' || charTyped == ' ' || charTyped == ',' || charTyped == '.' || charTyped == '/' || charTyped == '#' ||
           charTyped == '{';
  }

  /**
   * Returns STOP when it has edited the document itself, so the default insertion of the character
   * is suppressed.
   */
  @Override
  public @NotNull Result beforeCharTyped(final char c, final @NotNull Project project, final @NotNull Editor editor, @NotNull PsiFile file, @NotNull FileType fileType) {
    if (!isJSDialect(editor, file)) return Result.CONTINUE;

    DialectOptionHolder holder;
    // The holder assignment sits inside the condition, so the dialect is looked up only after the
    // cheaper checks pass.
    myJavaScriptLTTyped = '<' == c && !(file instanceof HtmlFileImpl) &&
                          CodeInsightSettings.getInstance().AUTOINSERT_PAIR_BRACKET &&
                          (holder = DialectDetector.dialectOfElement(file)) != null &&
                          holder.hasFeature(JSLanguageFeature.GENERICS) &&
                          shouldMatchGenericBraces(editor, false);

    DialectOptionHolder dialect;
    // A typed '>' first tries to overtype the closing angle of a generic in code. If that fails
    // and the caret is inside JSDoc, it tries the same with JSDoc tokens.
    if ('>' == c && !(file instanceof HtmlFileImpl) && (dialect = DialectDetector.dialectOfElement(file)) != null) {
      if (CodeInsightSettings.getInstance().AUTOINSERT_PAIR_BRACKET) {
        if (dialect.hasFeature(JSLanguageFeature.GENERICS) &&
            TypedHandlerUtil
              .handleGenericGT(editor, JSTokenTypes.LT, JSTokenTypes.GT, Holder.INVALID_INSIDE_REFERENCE)) {
          return Result.STOP;
        } else if (isWithinJSDoc(editor, false) &&
                   TypedHandlerUtil.handleGenericGT(editor, JSDocTokenTypes.DOC_LT, JSDocTokenTypes.DOC_GT,
                                                    Holder.INVALID_INSIDE_JSDOC_GENERIC)) {
          return Result.STOP;
        }
      }

      WebEditorOptions webEditorOptions;
      // With an E4X dialect, typing '>' right after a lone "<" start-tag token puts "</>" after
      // the caret. DEFAULT then lets the '>' be inserted, giving "<>|</>".
      if ((webEditorOptions = WebEditorOptions.getInstance()) != null && webEditorOptions.isAutomaticallyInsertClosingTag() &&
          dialect.hasFeature(JSLanguageFeature.E4X)) {
        FileViewProvider viewProvider = file.getViewProvider();
        final int offset = editor.getCaretModel().getOffset();
        // At the end of the document there is no element to inspect, so the tag insertion is
        // skipped.
        if (offset < editor.getDocument().getTextLength()) {
          PsiElement element = viewProvider.findElementAt(offset, XMLLanguage.class);
          if (element instanceof PsiWhiteSpace) {
            final PsiElement sibling = viewProvider.findElementAt(offset - 1, XMLLanguage.class);
            if (sibling instanceof XmlToken && ((XmlToken) sibling).getTokenType() == XmlTokenType.XML_START_TAG_START) {
              EditorModificationUtilEx.insertStringAtCaret(editor, "</>", false, 0);
              return Result.DEFAULT;
            }
          }
        }
      }
    }

    if (c == '.') {
      int offset = editor.getCaretModel().getOffset();
      // A '.' in JavaScript code opens member lookup already here, before insertion. It uses the
      // same lexer filter as checkAutoPopup, so it stays quiet inside comments and strings.
      PsiElement elementImpl = getElementAtOffset(file, offset);

      if (elementImpl != null && elementImpl.getParent().getLanguage().isKindOf(JavascriptLanguage.INSTANCE) && !isNotApplicableByLexer(c, editor, offset)) {
        AutoPopupController.getInstance(project).autoPopupMemberLookup(editor, null);
      }
    }

    if (c == ';' && handleSemicolon(editor)) {
      return Result.STOP;
    }

    if (c == '{' && CodeInsightSettings.getInstance().AUTOINSERT_PAIR_BRACKET) {
      int offset = editor.getCaretModel().getOffset();
      PsiElement elementAtOffset = getElementAtOffset(file, offset);


      // Typing '{' at an empty JSX attribute value, as in className=| , gives "{|}".
      if (isAtEmptyAttributeValue(elementAtOffset)) {
        EditorModificationUtilEx.insertStringAtCaret(editor, "{}", false, 1);
        return Result.STOP;
      }

      // When the caret is on whitespace, the next sibling is checked, so a closing brace of
      // embedded content a few spaces ahead still counts.
      if (elementAtOffset instanceof PsiWhiteSpace) {
        elementAtOffset = elementAtOffset.getNextSibling();
      }

      if (elementAtOffset instanceof LeafPsiElement leafPsiElement) {
        if (leafPsiElement.getElementType() == JSTokenTypes.XML_RBRACE && elementAtOffset.getParent() instanceof JSEmbeddedContent) {
          EditorModificationUtilEx.insertStringAtCaret(editor, "{}", false, 1);
          return Result.STOP;
        }
      }
    }

    if (c == ',') {
      int offset = editor.getCaretModel().getOffset();
      PsiElement elementImpl = getElementAtOffset(file, offset);

      // For "x|" in "x => x", typing ',' gives "(x,|) => x". The caret moves back by the
      // parameter's text length, '(' is inserted, the caret moves forward again, and ",)" is
      // inserted with the caret after the comma. This assumes the caret sits right after the
      // parameter text.
      JSParameterListElement singleArgArrowFunctionParam = getSingleArgArrowFunctionParamIfPresent(elementImpl);
      if (singleArgArrowFunctionParam != null) {
        //go back to the begin of param
        final int paramNameOffset = singleArgArrowFunctionParam.getTextLength();
        EditorModificationUtil.moveCaretRelatively(editor, -paramNameOffset);

        EditorModificationUtilEx.insertStringAtCaret(editor, "(", false);

        //back to the starting position
        EditorModificationUtil.moveCaretRelatively(editor, paramNameOffset);
        EditorModificationUtilEx.insertStringAtCaret(editor, ",)", false, 1);
        return Result.STOP;
      }
    }
    return super.beforeCharTyped(c, project, editor, file, fileType);
  }

  /**
   * True when the element is neither a property-name keyword nor a right brace and its previous
   * sibling is the '=' attribute token. The '=' may also be found inside a JSX attribute whose
   * value child has zero length.
   */
  private static boolean isAtEmptyAttributeValue(@Nullable PsiElement element) {
    if (element == null) {
      return false;
    }

    IElementType elementType = element.getNode().getElementType();
    if (!JSKeywordSets.PROPERTY_NAMES.contains(elementType) &&
        !JSTokenTypes.RBRACES.contains(elementType)) {
      PsiElement prev = element.getPrevSibling();
      if (prev instanceof JSXmlAttributeImpl xmlAttr) {
        PsiElement lastChild = xmlAttr.getLastChild();
        if (!(lastChild instanceof JSXmlAttributeValueImpl xmlValue)) {
          return false;
        }
        if (xmlValue.getTextLength() != 0) {
          return false;
        }
        prev = xmlValue.getPrevSibling();
      }
      if (prev instanceof XmlToken eq) {
        return eq.getTokenType() == JSTokenTypes.XML_ATTR_EQUAL;
      }
    }
    return false;
  }

  /**
   * Decides whether a '<' at the caret should be paired; with backspace, it checks the position
   * one before. A class-like identifier or a dot before it is enough. Otherwise typing needs
   * identifier then '(', as in "foo|()". Backspace needs identifier, '<', '>' and then '(', as in
   * "foo<|>()".
   */
  public static boolean shouldMatchGenericBraces(final @NotNull Editor editor, final boolean backspace) {
    int offsetLT = editor.getCaretModel().getOffset();
    if (backspace) offsetLT--;
    // like in `var X<caret>` or in `classList.contains<caret>`
    if (TypedHandlerUtil.isAfterClassLikeIdentifierOrDot(offsetLT, editor, JSTokenTypes.DOT, JSTokenTypes.IDENTIFIER, false)) {
      return true;
    }
    HighlighterIterator iterator = editor.getHighlighter().createIterator(offsetLT);

    if (iterator.atEnd()) return false;
    // Steps back one token when the caret is not at the end of the current token, so for "foo|("
    // the iterator lands on foo rather than '('.
    if (offsetLT != iterator.getEnd() && iterator.getStart() > 0) iterator.retreat();

    IElementType current = iterator.getTokenType();
    if (current != JSTokenTypes.IDENTIFIER) return false;

    iterator.advance();

    if (backspace) {
      if (iterator.atEnd() || iterator.getTokenType() != JSTokenTypes.LT) return false;
      iterator.advance();
      if (iterator.atEnd() || iterator.getTokenType() != JSTokenTypes.GT) return false;
      iterator.advance();
    }
    return !iterator.atEnd() && iterator.getTokenType() == JSTokenTypes.LPAR;
  }

  /**
   * True when the token at the caret, or one before it for backspace, belongs to any JSDoc token
   * type.
   */
  public static boolean isWithinJSDoc(final @NotNull Editor editor, boolean backspace) {
    int offsetLT = editor.getCaretModel().getOffset();
    if (backspace) offsetLT--;

    HighlighterIterator iterator = editor.getHighlighter().createIterator(offsetLT);

    if (iterator.atEnd()) {
      return false;
    }
    IElementType currentTokenType = iterator.getTokenType();
    return JSDocTokenTypes.ALL.contains(currentTokenType);
  }

  /**
   * When the caret sits right before a ';', the caret moves over it and returns true, so no second
   * ';' is typed. Both the raw character and the highlighter token must be ';', so a ';' inside a
   * string or comment is not overtyped.
   */
  private static boolean handleSemicolon(Editor editor) {
    int offset = editor.getCaretModel().getOffset();
    CharSequence text = editor.getDocument().getCharsSequence();
    if (offset >= text.length()) return false;
    char c = text.charAt(offset);
    if (c != ';') {
      return false;
    }
    HighlighterIterator hi = editor.getHighlighter().createIterator(offset);
    if (hi.atEnd() || hi.getTokenType() != JSTokenTypes.SEMICOLON) {
      return false;
    }
    EditorModificationUtil.moveCaretRelatively(editor, 1);
    return true;
  }

  @Override
  public @NotNull Result charTyped(final char c, final @NotNull Project project, final @NotNull Editor editor, final @NotNull PsiFile file) {
    if (!isJSDialect(editor, file)) return Result.CONTINUE;

    // The pending '<' from beforeCharTyped takes priority over everything else; the '<' is already
    // in the document and the utility adds the matching '>'.
    if (myJavaScriptLTTyped) {
      myJavaScriptLTTyped = false;

      TypedHandlerUtil.handleAfterGenericLT(editor, JSTokenTypes.LT, JSTokenTypes.GT, Holder.INVALID_INSIDE_REFERENCE);
      return Result.STOP;
    }
    if (c == '<' && CodeInsightSettings.getInstance().AUTOINSERT_PAIR_BRACKET) {
      final int offset = editor.getCaretModel().getOffset();
      HighlighterIterator iterator = editor.getHighlighter().createIterator(offset);
      // The iterator steps back onto the '<' just inserted, to check whether it is a JSDoc angle
      // bracket.
      iterator.retreat();
      if (!iterator.atEnd() && iterator.getTokenType() == JSDocTokenTypes.DOC_LT) {
        TypedHandlerUtil
          .handleAfterGenericLT(editor, JSDocTokenTypes.DOC_LT, JSDocTokenTypes.DOC_GT, Holder.INVALID_INSIDE_JSDOC_GENERIC);
        return Result.STOP;
      }
    }
    // The remaining steps run only when the element at the caret is in a JS dialect, for example
    // not in the surrounding HTML of a script block.
    if (!isJSDialectAtCaret(editor, file)) {
      return super.charTyped(c, project, editor, file);
    }
    boolean doReturn = false;
    // ',' and ':' always, and '.' only when chained-call indentation is on, re-indent the line
    // that starts with the typed token. Examples are a continued var declaration, a ".then" on its
    // own line, or the ':' of a case clause.
    if (c == ',' || c == ':') {
      doReturn = true;
    } else if (c == '.' && isIndentChainedCalls(file)) {
      doReturn = true;
    }
    if (doReturn) {
      final int offset = editor.getCaretModel().getOffset();
      PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
      PsiElement elementAt = file.findElementAt(offset - 1);
      PsiElement parent = elementAt != null ? elementAt.getParent() : null;
      if (parent != null) {
        int offsetToAdjustLineIndent = -1;
        final IElementType parentNodeType = parent.getNode().getElementType();
        if (JSElementTypes.VAR_STATEMENTS.contains(parentNodeType) ||
            parentNodeType == JSElementTypes.REFERENCE_EXPRESSION) {
          // The indent is adjusted only if the offset before the token is preceded by nothing but
          // spaces or tabs back to a line break. For a case clause the clause start is used
          // instead of the ':'.
          offsetToAdjustLineIndent = elementAt.getTextOffset() - 1;
        } else if (JSExtendedLanguagesTokenSetProvider.CASE_CLAUSES.contains(parentNodeType)) {
          offsetToAdjustLineIndent = parent.getTextOffset() - 1;
        }

        if (offsetToAdjustLineIndent >= 0) {
          if (isAfterLineStart(offsetToAdjustLineIndent, editor.getDocument())) {
            CodeStyleManager.getInstance(project).adjustLineIndent(file, offsetToAdjustLineIndent);
            return Result.STOP;
          }
        }
      }
    }

    // Typing '{' right after '$' inside a quoted string converts it, so 'a ${' becomes a template
    // literal with the caret inside "{}". offset - 2 is used because offset - 1 holds the '{' just
    // typed.
    if (c == '{' && JSEditorOptions.getInstance().AUTOMATICALLY_REPLACE_WITH_TEMPLATE_STRING_ON_TYPING) {
      int offset = editor.getCaretModel().getOffset();
      HighlighterIterator hiee = createHighlighterIterator(editor, offset - 1);
      IElementType tokenType = hiee.getTokenType();

      CharSequence text = editor.getDocument().getCharsSequence();
      boolean dollarBefore = offset - 2 >= 0 && text.charAt(offset - 2) == '$';
      boolean isLiteralExpression = tokenType == JSTokenTypes.STRING_LITERAL || tokenType == JSTokenTypes.SINGLE_QUOTE_STRING_LITERAL;
      if (dollarBefore && isLiteralExpression) {
        PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
        PsiElement currentElement = file.findElementAt(offset);
        JSLiteralExpression literalExpression = Objects.requireNonNull(
          PsiTreeUtil.getParentOfType(currentElement, JSLiteralExpression.class));
        // The smart pointer keeps track of the literal across the commit that follows the marker
        // insertion, since that commit may rebuild the PSI.
        SmartPsiElementPointer<JSLiteralExpression> smartLiteralExpressionPointer =
          SmartPointerManager.getInstance(project).createSmartPsiElementPointer(literalExpression, file);

        JSStringConcatenationToES6TemplateInspection.ReplaceWithTemplateFix fix =
          new JSStringConcatenationToES6TemplateInspection.ReplaceWithTemplateFix(literalExpression);

        if (fix.isAvailable(project, file, literalExpression, literalExpression)) {
          //inserting a temp marker
          String wsInterpolationMarker = "###__WS_INTERPOLATION_CARET_MARKER###";
          // The search text is a backslash, '{' and the marker. The backslash and brace of the
          // converted text are removed along with the marker, and a real "{}" pair is inserted in
          // their place.
          String markerToFind = "\\{" + wsInterpolationMarker;
          EditorModificationUtilEx.insertStringAtCaret(editor, wsInterpolationMarker, false, 0);

          //carefully converting to template
          PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());

          JSLiteralExpression smartLiteralExpression = Objects.requireNonNull(smartLiteralExpressionPointer.getElement());
          fix.invoke(project, file, smartLiteralExpression, smartLiteralExpression);
          // Postponed PSI operations must finish and the document must be unblocked before the raw
          // deleteString and insert calls below.
          PsiDocumentManager.getInstance(project).doPostponedOperationsAndUnblockDocument(editor.getDocument());

          //retrieve caret position
          text = editor.getDocument().getCharsSequence();
          String fullInterpolationValue = markerToFind;
          int tempMarkerOffset = StringUtil.indexOf(text, fullInterpolationValue);
          editor.getDocument().deleteString(tempMarkerOffset, tempMarkerOffset + fullInterpolationValue.length());
          editor.getCaretModel().moveToOffset(tempMarkerOffset);

          //insert braces for the interpolation
          EditorModificationUtilEx.insertStringAtCaret(editor, "{}", false, 1);
          PsiDocumentManager.getInstance(project).commitDocument(editor.getDocument());
          return Result.STOP;
        }
      }
    }

    return super.charTyped(c, project, editor, file);
  }

  /**
   * Iterator over highlighter tokens starting at offset; used here for token checks before and at
   * the caret.
   */
  public static @NotNull HighlighterIterator createHighlighterIterator(@NotNull Editor editor, int offset) {
    return editor.getHighlighter().createIterator(offset);
  }

  private static boolean isJSDialectAtCaret(@NotNull Editor editor, @NotNull PsiFile file) {
    int offset = editor.getCaretModel().getOffset();

    return isJSDialectAtOffset(file, offset);
  }

  /**
   * True when the language of the leaf at offset is a JS dialect; false when there is no element,
   * such as in an empty file.
   */
  public static boolean isJSDialectAtOffset(@NotNull PsiFile file, int offset) {
    PsiElement elementAtOffset = getElementAtOffset(file, offset);
    if (elementAtOffset == null) {
      return false;
    }
    Language language = PsiUtilCore.findLanguageFromElement(elementAtOffset);
    return language instanceof JSLanguageDialect;
  }

  /**
   * At the end of the file the element before the caret is used. When the element is a closing
   * attribute quote, the element before it is taken, so a caret just before the quote resolves to
   * the value's content.
   */
  private static @Nullable PsiElement getElementAtOffset(@NotNull PsiFile file, int offset) {
    PsiElement elementAt = null;

    if (offset < file.getTextLength()) {
      elementAt = file.findElementAt(offset);
    }
    else if (offset > 0) {
      // caret at the end of the file
      elementAt = file.findElementAt(offset - 1);
    }

    if (PsiUtilCore.getElementType(elementAt) == XmlTokenType.XML_ATTRIBUTE_VALUE_END_DELIMITER &&
        offset > 0) {
      PsiElement originalAt = file.findElementAt(offset - 1);

      if (originalAt != null)
        elementAt = originalAt;
    }
    return elementAt;
  }

  /**
   * Reads INDENT_CHAINED_CALLS from the JavaScript code style that applies to this file.
   */
  private static boolean isIndentChainedCalls(@NotNull PsiFile file) {
    JSCodeStyleSettings customSettings = CodeStyle.getCustomSettings(file, JSCodeStyleSettings.class);
    return customSettings.INDENT_CHAINED_CALLS;
  }

  /**
   * shiftBackward skips spaces and tabs from the offset. A result below 0, or one landing on '\n',
   * means only indentation lies before that point on its line.
   */
  private static boolean isAfterLineStart(int offsetToAdjustLineIndent, @NotNull Document document) {
    int lineStart = CharArrayUtil.shiftBackward(document.getCharsSequence(), offsetToAdjustLineIndent, " \t");
    return lineStart < 0 || document.getCharsSequence().charAt(lineStart) == '\n';
  }

  /**
   * Any JSFile qualifies; other files qualify only if the element at the caret is in a JS dialect.
   * A null editor always gives false.
   */
  protected boolean isJSDialect(@Nullable Editor editor, @Nullable PsiFile file) {
    return editor != null && (file instanceof JSFile || file != null && isJSDialectAtCaret(editor, file));
  }

  /**
   * Returns the parameter only when the element's parent is an arrow function with exactly one
   * parameter; otherwise null.
   */
  private static @Nullable JSParameterListElement getSingleArgArrowFunctionParamIfPresent(@Nullable PsiElement element) {
    final var parent = element != null ? element.getParent() : null;
    if (parent instanceof JSFunctionExpression) {
      final var parentFunc = (JSFunctionExpression)parent;
      if (parentFunc.isArrowFunction()) {
        final var parameterList = parentFunc.getParameters();
        if (parameterList.length == 1) {
          return parameterList[0];
        }
      }
    }
    return null;

  }
}
