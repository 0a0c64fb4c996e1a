/*
 * Carries the comments around a JavaScript statement over to the elements that replace it. The
 * constructor snapshots the leading comments (or the statement's JSDoc comment) and the trailing
 * comments while the statement is still in the tree. move is called later with the newly created
 * elements, takes the earliest one by start offset as the anchor, and reattaches the saved
 * comments before and after it. A comment group is left in place if any of its elements is invalid
 * or any comment's associated element is in the touched collection.
 */
package com.intellij.lang.javascript.intentions;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.documentation.JSDocumentationUtils;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSSourceElement;
import com.intellij.lang.javascript.psi.impl.JSChangeUtil;
import com.intellij.lang.javascript.psi.jsdoc.JSDocComment;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.SmartList;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommentsMover {
  private final List<PsiElement> myBeforeComments;
  private final List<PsiElement> myAfterComments;
  private final boolean myAllowNonStatements;

  public CommentsMover(@NotNull JSSourceElement statement) {
    this(statement, false);
  }

  /**
   * When allowNonStatements is false, the anchor is always widened to its enclosing
   * JSSourceElement. When true, only a JSDoc comment may land on a non-statement element.
   */
  CommentsMover(@NotNull JSSourceElement statement, boolean allowNonStatements) {
    myBeforeComments = collectBeforeComments(statement);
    myAfterComments = collectAfterComments(statement);
    myAllowNonStatements = allowNonStatements;
  }

  @Nullable
  private static PsiElement fixMinToStatement(PsiElement min) {
    return min instanceof JSSourceElement ? min : PsiTreeUtil.getParentOfType(min, JSSourceElement.class);
  }

  public void move(@NotNull final Set<? extends PsiElement> created, @NotNull final Collection<? extends PsiElement> touched) {
    if (myBeforeComments.isEmpty() && myAfterComments.isEmpty()) return;
    // Collections.min throws on an empty set, so created must hold at least one element.
    PsiElement min = Collections.min(created, Comparator.comparingInt(psiElement -> psiElement.getTextRange().getStartOffset()));
    if (min == null) return;

    if (!myAllowNonStatements) {
      min = fixMinToStatement(min);
      if(min == null) return;
    }

    if (!myBeforeComments.isEmpty() && myBeforeComments.get(0) instanceof JSDocComment) {
      JSDocumentationUtils.moveJSDoc((PsiComment)myBeforeComments.get(0), min);
    }
    else {
      if (myAllowNonStatements) {
        min = fixMinToStatement(min);
        if(min == null) return;
      }
      // Leading comments were collected walking backward from the statement, so reversing restores
      // document order.
      Collections.reverse(myBeforeComments);
      moveCommentsList(min, myBeforeComments, touched);
    }
    if (!myAfterComments.isEmpty()) {
      if (myAllowNonStatements) {
        min = fixMinToStatement(min);
        if (min == null) return;
      }
      moveCommentsList(min.getNextSibling(), myAfterComments, touched);
    }
  }

  boolean hasAfterComments() {
    return !myAfterComments.isEmpty();
  }

  @NotNull
  private static List<PsiElement> collectBeforeComments(final JSSourceElement statement) {
    final List<PsiElement> comments = new SmartList<>();
    final PsiComment comment = JSDocumentationUtils.findDocComment(statement);
    if (!(comment instanceof JSDocComment)) {
      PsiElement current = statement.getPrevSibling();
      boolean commentsFound = false;
      // Walks backward over comments and whitespace, and after a comment has been seen, whitespace
      // with two or more newlines ends the group (and is itself included). Example: for "//
      // a\n\n// b\nstmt" it collects "\n", "// b" and "\n\n", but not "// a".
      while ((current instanceof PsiComment) || (current instanceof PsiWhiteSpace)) {
        comments.add(current);
        if (commentsFound && (current instanceof PsiWhiteSpace) && StringUtil.countNewLines(current.getText()) > 1) break;
        commentsFound |= current instanceof PsiComment;
        current = current.getPrevSibling();
      }
      if (!commentsFound) return Collections.emptyList();
    }
    else {
      comments.add(comment);
    }
    return comments;
  }

  @NotNull
  private static List<PsiElement> collectAfterComments(final JSSourceElement statement) {
    final List<PsiElement> comments = new SmartList<>();

    PsiElement current = statement.getNextSibling();
    boolean commentsFound = false;
    // True when only whitespace and comments separate the statement from a closing brace of its
    // block; then everything up to the brace is collected.
    final boolean fallThrough = statement.getParent() instanceof JSBlockStatement &&
                                (PsiUtilCore.getElementType(PsiTreeUtil.skipWhitespacesAndCommentsForward(statement)) ==
                                 JSTokenTypes.RBRACE);

    while ((current instanceof PsiComment) || (current instanceof PsiWhiteSpace)) {
      comments.add(current);
      // Otherwise collection stops at the end of the line. Example: "x(); // a\n" collects " ",
      // "// a" and the newline whitespace, while a newline before any comment yields an empty
      // result.
      if (commentsFound && !fallThrough && (current instanceof PsiWhiteSpace)) break;

      commentsFound |= current instanceof PsiComment;
      if (!fallThrough && current.getText().contains("\n")) {
        break;
      }
      current = current.getNextSibling();
    }
    if (!commentsFound) return Collections.emptyList();
    return comments;
  }

  private static void moveCommentsList(@NotNull PsiElement target, @NotNull List<? extends PsiElement> comments, @NotNull Collection<? extends PsiElement> touched) {
    if (comments.isEmpty()) return;
    // Leave the comments alone if any is invalid or belongs to an already touched element
    for (PsiElement element : comments) {
      if (!element.isValid()) {
        return;
      }

      if (element instanceof PsiComment) {
        final PsiElement comment = findAssociatedElementForComment((PsiComment)element);
        if (comment != null && touched.contains(comment)) {
          return;
        }
      }
    }

    // Neighbours are recorded before the originals are removed so the gap left behind can be
    // repaired.
    JSChangeUtil.addComments(comments, target);
    PsiElement before = comments.get(0).getPrevSibling();
    PsiElement lastComment = comments.get(comments.size() - 1);
    PsiElement after = lastComment.getNextSibling();
    for (PsiElement element : comments) {
      element.getParent().getNode().removeChild(element.getNode());
    }

    // The gap keeps at least one newline, or as many as the last moved element has if it is
    // whitespace. Example: if it held 2 and the surrounding whitespace now holds 0 and 1, one "\n"
    // is inserted.
    final int lastSpaceNewLines = Math.max(1, countNewLinesIfSpace(lastComment));

    if (before != null && after != null) {
      final int numNewlinesAfterMove = countNewLinesIfSpace(before) + countNewLinesIfSpace(after);
      if (numNewlinesAfterMove < lastSpaceNewLines) {
        String str = StringUtil.repeat("\n", lastSpaceNewLines - numNewlinesAfterMove);
        JSChangeUtil.addWs(after.getParent().getNode(), after.getNode(), str);
      }
    }
  }

  private static int countNewLinesIfSpace(@NotNull PsiElement element) {
    return (element instanceof PsiWhiteSpace) ? StringUtil.countNewLines(element.getText()) : 0;
  }

  /**
   * Returns the nearest preceding sibling starting on the comment's line that is a JS element and
   * not a comment, i.e. the code a trailing comment follows. Returns null if there is no document.
   */
  private static PsiElement findAssociatedSameLineElementForComment(@NotNull PsiComment current) {
    final Document document = current.getContainingFile().getViewProvider().getDocument();
    if (document == null) return null;

    final int startLine = document.getLineNumber(current.getTextRange().getStartOffset());
    PsiElement currentOnLine = current.getPrevSibling();

    while (currentOnLine != null && startLine == document.getLineNumber(currentOnLine.getTextRange().getStartOffset())) {
      if (currentOnLine instanceof JSElement && !(currentOnLine instanceof PsiComment)) {
        return currentOnLine;
      }
      currentOnLine = currentOnLine.getPrevSibling();
    }

    return null;
  }

  /**
   * A same-line element wins; otherwise falls back to the element the comment documents.
   */
  static PsiElement findAssociatedElementForComment(final PsiComment current) {
    final PsiElement sameLineElementForComment = findAssociatedSameLineElementForComment(current);
    if (sameLineElementForComment != null) {
      return sameLineElementForComment;
    }

    return JSDocumentationUtils.findAttachedElementFromComment(current);
  }
}
