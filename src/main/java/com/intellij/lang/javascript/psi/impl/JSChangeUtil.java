package com.intellij.lang.javascript.psi.impl;

import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSCaseClause;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSExpressionStatement;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSIfStatement;
import com.intellij.lang.javascript.psi.JSLabeledStatement;
import com.intellij.lang.javascript.psi.JSLoopStatement;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.JSWithStatement;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.TokenType;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.List;
import java.util.function.BinaryOperator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree edits that keep JavaScript statements apart: statements and comments added into a statement list go on
 * lines of their own, and one added next to the single-statement body of an if or a loop puts that body in
 * braces first.
 */
public final class JSChangeUtil {
  private JSChangeUtil() {
  }

  /**
   * The node of the expression that the text parses to in the dialect, the context giving the project; null where
   * the text is not one expression statement.
   */
  /**
   * Whether the name is exactly one of the well-known globals every JavaScript runtime predefines (Object, Array, Promise ...),
   * which a module rarely means to replace by an import.
   */
  public static boolean isExactWellKnownPredefined(@NotNull String name) {
    return WELL_KNOWN_PREDEFINED.contains(name);
  }

  private static final java.util.Set<String> WELL_KNOWN_PREDEFINED = java.util.Set.of(
    "Object", "Function", "Array", "String", "Number", "Boolean", "Symbol", "BigInt", "Date", "RegExp", "Error", "Math", "JSON",
    "Promise", "Map", "Set", "WeakMap", "WeakSet", "Proxy", "Reflect", "console", "window", "document");

  public static @Nullable ASTNode tryCreateExpressionWithContext(@NotNull String text, @NotNull PsiElement context,
                                                                 @NotNull Language dialect) {
    PsiFile file = PsiFileFactory.getInstance(context.getProject()).createFileFromText("dummy.js", dialect, text);
    JSStatement[] statements = PsiTreeUtil.getChildrenOfType(file, JSStatement.class);
    if (statements == null || statements.length != 1 || !(statements[0] instanceof JSExpressionStatement statement)) return null;
    JSExpression expression = statement.getExpression();
    return expression != null ? expression.getNode() : null;
  }

  /** The node of the expression that the text parses to as a JavaScript expression statement. */
  public static @NotNull ASTNode createExpressionFromText(@NotNull Project project, @NotNull String text) {
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("dummy.js", JavascriptLanguage.INSTANCE, text);
    JSExpressionStatement statement = PsiTreeUtil.getChildOfType(file, JSExpressionStatement.class);
    JSExpression expression = statement != null ? statement.getExpression() : null;
    if (expression == null) throw new IllegalArgumentException("no expression parses from " + text);
    return expression.getNode();
  }

  /** Puts the other statement in the old one's place in the tree; the copy put there is returned. */
  public static @NotNull JSStatement replaceStatement(@NotNull JSStatement oldStatement, @NotNull JSStatement newStatement) {
    return (JSStatement)oldStatement.replace(newStatement);
  }

  /** Puts the other expression in the old one's place in the tree; the copy put there is returned. */
  public static @NotNull JSExpression replaceExpression(@NotNull JSExpression oldExpr, @NotNull JSExpression newExpr) {
    return (JSExpression)oldExpr.replace((PsiElement)newExpr);
  }

  /**
   * Puts a comma between the element just added to a list in brackets and its neighbours where none separates them; the commas
   * are added through the given operations (the container's own add, without its comma handling).
   */
  public static void addCommaIfNeeded(@NotNull PsiElement element, @NotNull IElementType open, @NotNull IElementType close,
                                      @NotNull BinaryOperator<PsiElement> addBefore, @NotNull BinaryOperator<PsiElement> addAfter) {
    PsiElement previous = PsiTreeUtil.skipWhitespacesAndCommentsBackward(element);
    if (previous != null && !isOfType(previous, open) && !isOfType(previous, JSTokenTypes.COMMA)) {
      addBefore.apply(createTokenElement(element, JSTokenTypes.COMMA, ","), element);
    }
    PsiElement next = PsiTreeUtil.skipWhitespacesAndCommentsForward(element);
    if (next != null && !isOfType(next, close) && !isOfType(next, JSTokenTypes.COMMA)) {
      addAfter.apply(createTokenElement(element, JSTokenTypes.COMMA, ","), element);
    }
  }

  private static boolean isOfType(@NotNull PsiElement element, @NotNull IElementType type) {
    return element.getNode().getElementType() == type;
  }

  /** A token of the type, made by parsing its text in the context's language. */
  public static @NotNull PsiElement createTokenElement(@NotNull PsiElement context, @NotNull IElementType type, @NotNull String text) {
    PsiFile file = PsiFileFactory.getInstance(context.getProject()).createFileFromText("dummy.js", context.getLanguage(), text);
    PsiElement first = file;
    while (first.getFirstChild() != null) first = first.getFirstChild();
    for (PsiElement leaf = first; leaf != null; leaf = PsiTreeUtil.nextLeaf(leaf)) {
      if (leaf.getNode().getElementType() == type) return leaf;
    }
    throw new IllegalArgumentException("'" + text + "' is no " + type + " token");
  }

  /** A type element of the text (string | number), parsed as a variable's type in the context file's language; null where none parses. */
  public static @Nullable PsiElement tryCreateTypeElement(@NotNull String text, @NotNull PsiElement context) {
    PsiFile file = PsiFileFactory.getInstance(context.getProject()).createFileFromText("dummy.ts", context.getContainingFile().getLanguage(), "let a: " + text + ";");
    JSVariable variable = PsiTreeUtil.findChildOfType(file, JSVariable.class);
    return variable == null ? null : variable.getTypeElement();
  }

  /** A type element of the text, parsed as a variable's type in TypeScript; null where none parses. */
  public static @Nullable PsiElement tryCreateTypeElement(@NotNull String text, @NotNull Project project) {
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("dummy.ts", JavaScriptSupportLoader.TYPESCRIPT, "let a: " + text + ";");
    JSVariable variable = PsiTreeUtil.findChildOfType(file, JSVariable.class);
    return variable == null ? null : variable.getTypeElement();
  }

  /** The code parsed in the dialect's language (JavaScript where none is given): its only element, else the file holding it. */
  public static @NotNull JSElement createJSContentFromText(@NotNull Project project, @NotNull String text, @Nullable JSLanguageDialect dialect) {
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("dummy.js", dialect != null ? dialect : JavascriptLanguage.INSTANCE, text);
    JSElement[] elements = PsiTreeUtil.getChildrenOfType(file, JSElement.class);
    return elements != null && elements.length == 1 ? elements[0] : (JSElement)file;
  }

  /** A line break: the whitespace element of a JavaScript file that holds only one. */
  public static @NotNull PsiElement createNewLine(@NotNull PsiElement context) {
    PsiFile file = PsiFileFactory.getInstance(context.getProject()).createFileFromText("dummy.js", JavascriptLanguage.INSTANCE, "\n");
    return java.util.Objects.requireNonNull(file.getFirstChild());
  }

  /** The node of the first statement that the text parses to in the context's language; null where it holds none. */
  public static @Nullable ASTNode createStatementFromTextWithContext(@NotNull String text, @NotNull PsiElement context) {
    PsiFile file = PsiFileFactory.getInstance(context.getProject()).createFileFromText("dummy.js", context.getLanguage(), text);
    JSStatement statement = PsiTreeUtil.getChildOfType(file, JSStatement.class);
    return statement != null ? statement.getNode() : null;
  }

  /**
   * The node of the first class member that the text parses to inside a class body of the dialect (JavaScript where
   * none is given); the class's own node where the text makes no member.
   */
  public static @NotNull ASTNode createClassMemberFromText(@NotNull Project project, @NotNull String text, @Nullable JSLanguageDialect dialect) {
    Language language = dialect != null ? dialect : JavascriptLanguage.INSTANCE;
    PsiFile file = PsiFileFactory.getInstance(project).createFileFromText("dummy.js", language, "class A {\n" + text + "\n}");
    JSClass jsClass = PsiTreeUtil.findChildOfType(file, JSClass.class);
    if (jsClass == null) throw new IllegalArgumentException("no class parses in " + language);
    List<JSElement> members = jsClass.getMembers();
    return members.isEmpty() ? jsClass.getNode() : members.get(0).getNode();
  }

  /** A statement, a function declaration or a comment: what stands between statements. */
  public static boolean isSourceElementOrComment(@Nullable PsiElement element) {
    return element instanceof JSStatement || element instanceof JSFunction || element instanceof PsiComment;
  }

  /** An element whose children are statements: a file, a block, an embedded script, a case clause. */
  public static boolean isStatementContainer(@Nullable PsiElement element) {
    return element instanceof JSFile || element instanceof JSBlockStatement || element instanceof JSEmbeddedContent ||
           element instanceof JSCaseClause;
  }

  /** A statement whose body is one statement that may be written without braces: an if, a loop, with, a label. */
  public static boolean isBlockStatementContainer(@Nullable PsiElement element) {
    return element instanceof JSIfStatement || element instanceof JSLoopStatement || element instanceof JSWithStatement ||
           element instanceof JSLabeledStatement;
  }

  public static PsiElement doAddBefore(@NotNull PsiElement container, @NotNull PsiElement element, @Nullable PsiElement anchor) {
    return doAddRangeBefore(container, element, element, anchor).first;
  }

  public static PsiElement doAddAfter(@NotNull PsiElement container, @NotNull PsiElement element, @Nullable PsiElement anchor) {
    return doAddRangeAfter(container, element, element, anchor).first;
  }

  /**
   * Adds copies of first..last (siblings) before anchor; without an anchor, after the container's last
   * statement. Returns the first and the last copy.
   */
  public static @NotNull Pair<PsiElement, PsiElement> doAddRangeBefore(@NotNull PsiElement container, @NotNull PsiElement first,
                                                                       @NotNull PsiElement last, @Nullable PsiElement anchor) {
    ASTNode anchorBefore = anchor != null ? anchor.getNode() : endOfStatements(container.getNode());
    return insert(container.getNode(), first, last, anchorBefore);
  }

  /**
   * Adds copies of first..last (siblings) after anchor; without an anchor, after the container's last
   * statement. Returns the first and the last copy.
   */
  public static @NotNull Pair<PsiElement, PsiElement> doAddRangeAfter(@NotNull PsiElement container, @NotNull PsiElement first,
                                                                      @NotNull PsiElement last, @Nullable PsiElement anchor) {
    ASTNode anchorBefore = anchor != null ? anchor.getNode().getTreeNext() : endOfStatements(container.getNode());
    return insert(container.getNode(), first, last, anchorBefore);
  }

  public static PsiElement blockDoAddBefore(@NotNull PsiElement element, @NotNull PsiElement anchor) {
    return blockDoAddRangeBefore(element, element, anchor);
  }

  public static PsiElement blockDoAddAfter(@NotNull PsiElement element, @NotNull PsiElement anchor) {
    return blockDoAddRangeAfter(element, element, anchor);
  }

  /** anchor is the body of an if or a loop: it is put in braces, and the copies go before it in that block. */
  public static PsiElement blockDoAddRangeBefore(@NotNull PsiElement first, @NotNull PsiElement last, @NotNull PsiElement anchor) {
    JSBlockStatement block = wrapInBlock(anchor);
    return doAddRangeBefore(block, first, last, PsiTreeUtil.getChildOfType(block, JSStatement.class)).first;
  }

  public static PsiElement blockDoAddRangeAfter(@NotNull PsiElement first, @NotNull PsiElement last, @NotNull PsiElement anchor) {
    JSBlockStatement block = wrapInBlock(anchor);
    return doAddRangeAfter(block, first, last, PsiTreeUtil.getChildOfType(block, JSStatement.class)).first;
  }

  /** Adds copies of the comments (a run of siblings, the whitespace between them included) before target. */
  public static void addComments(@NotNull List<? extends PsiElement> comments, @NotNull PsiElement target) {
    doAddRangeBefore(target.getParent(), comments.get(0), comments.get(comments.size() - 1), target);
  }

  /** Puts a whitespace leaf with the given text into parent, before anchorBefore (at the end without one). */
  public static void addWs(@NotNull ASTNode parent, @Nullable ASTNode anchorBefore, @NotNull String whitespace) {
    parent.addLeaf(TokenType.WHITE_SPACE, whitespace, anchorBefore);
  }

  private static @NotNull JSBlockStatement wrapInBlock(@NotNull PsiElement statement) {
    ASTNode block = JSElementTypes.BLOCK_STATEMENT.createNode("{\n" + statement.getText() + "\n}");
    statement.getParent().getNode().replaceChild(statement.getNode(), block);
    return (JSBlockStatement)block.getPsi();
  }

  /** The node the statements end before: a block's closing brace, else none (the end of the container). */
  private static @Nullable ASTNode endOfStatements(@NotNull ASTNode container) {
    ASTNode last = container.getLastChildNode();
    return last != null && last.getElementType() == JSTokenTypes.RBRACE ? last : null;
  }

  private static @NotNull Pair<PsiElement, PsiElement> insert(@NotNull ASTNode container, @NotNull PsiElement first,
                                                             @NotNull PsiElement last, @Nullable ASTNode anchorBefore) {
    ASTNode firstCopy = null;
    ASTNode lastCopy = null;
    for (PsiElement element = first; element != null; element = element.getNextSibling()) {
      if (!(element instanceof PsiWhiteSpace)) {
        ASTNode previous = anchorBefore != null ? anchorBefore.getTreePrev() : container.getLastChildNode();
        if (previous != null && previous.getElementType() != TokenType.WHITE_SPACE) {
          container.addLeaf(TokenType.WHITE_SPACE, "\n", anchorBefore);
        }
        lastCopy = element.getNode().copyElement();
        container.addChild(lastCopy, anchorBefore);
        if (firstCopy == null) firstCopy = lastCopy;
      }
      if (element == last) break;
    }
    if (anchorBefore != null && anchorBefore.getElementType() != TokenType.WHITE_SPACE) {
      container.addLeaf(TokenType.WHITE_SPACE, "\n", anchorBefore);
    }
    return Pair.create(firstCopy != null ? firstCopy.getPsi() : null, lastCopy != null ? lastCopy.getPsi() : null);
  }
}
