package com.intellij.lang.javascript.inspections;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInspection.InspectionSuppressor;
import com.intellij.codeInspection.SuppressQuickFix;
import com.intellij.codeInspection.SuppressionUtil;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSBlockStatement;
import com.intellij.lang.javascript.psi.JSEmbeddedContent;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSStatement;
import com.intellij.lang.javascript.psi.JSSuppressionHolder;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Suppresses JavaScript inspections by {@code noinspection} comments: a line or block comment
 * right before a statement, function or class suppresses the ids it lists inside it, and one at
 * the top of a file suppresses them in the whole file.
 */
public class JSInspectionSuppressor implements InspectionSuppressor {
  @Override
  public boolean isSuppressedFor(@NotNull PsiElement element, @NotNull String toolId) {
    for (JSSuppressionHolder holder = PsiTreeUtil.getParentOfType(element, JSSuppressionHolder.class, false);
         holder != null;
         holder = PsiTreeUtil.getParentOfType(holder, JSSuppressionHolder.class)) {
      PsiElement container = getContainerToAnnotate(holder);
      List<? extends PsiElement> comments =
        container instanceof JSFile ? getSuppressCandidatesForFile((JSFile)container) : getCommentsBefore(container);
      for (PsiElement comment : comments) {
        String ids = getSuppressedIds(comment);
        if (ids != null && SuppressionUtil.isInspectionToolIdMentioned(ids, toolId)) return true;
      }
    }
    return false;
  }

  /** A comment before the element's holder, or one at the top of its file. */
  @Override
  public SuppressQuickFix @NotNull [] getSuppressActions(@Nullable PsiElement element, @NotNull String toolId) {
    if (element == null) return SuppressQuickFix.EMPTY_ARRAY;
    HighlightDisplayKey key = HighlightDisplayKey.findOrRegister(toolId, toolId);
    return new SuppressQuickFix[]{
      new JSSuppressByCommentFix(key, getHolderClass(element), JavaScriptBundle.message("javascript.suppress.for.statement")),
      new JSSuppressByCommentFix(key, JSFile.class, JavaScriptBundle.message("javascript.suppress.for.file"))
    };
  }

  /** The kind of holder a comment for the element is written before: the nearest one of any kind. */
  @NotNull
  public static Class<? extends JSSuppressionHolder> getHolderClass(@NotNull PsiElement element) {
    return JSSuppressionHolder.class;
  }

  /**
   * Statements, files, and functions and classes declared directly in a file, block or class take
   * the comment themselves; a function or class inside an expression passes it on to the holder
   * around it, so the comment is not written into the expression.
   */
  @NotNull
  public static PsiElement getContainerToAnnotate(@NotNull JSSuppressionHolder element) {
    PsiElement parent = element.getParent();
    if (element instanceof JSStatement || element instanceof JSFile ||
        parent instanceof JSFile || parent instanceof JSBlockStatement || parent instanceof JSClass || parent instanceof JSEmbeddedContent) {
      return element;
    }
    JSSuppressionHolder outer = PsiTreeUtil.getParentOfType(element, JSSuppressionHolder.class);
    return outer == null ? element : getContainerToAnnotate(outer);
  }

  /** The comments at the top of the file, before its first code. */
  @NotNull
  public static List<PsiComment> getSuppressCandidatesForFile(@NotNull JSFile file) {
    List<PsiComment> result = new ArrayList<>();
    for (PsiElement child = file.getFirstChild(); isAllowedElementBeforeFileSuppressComment(child); child = child.getNextSibling()) {
      if (child instanceof PsiComment) result.add((PsiComment)child);
    }
    return result;
  }

  /** White space and other comments may stand before a file's suppression comment. */
  public static boolean isAllowedElementBeforeFileSuppressComment(@Nullable PsiElement element) {
    return element instanceof PsiWhiteSpace || element instanceof PsiComment;
  }

  @NotNull
  private static List<PsiComment> getCommentsBefore(@NotNull PsiElement container) {
    List<PsiComment> result = new ArrayList<>();
    for (PsiElement prev = container.getPrevSibling(); isAllowedElementBeforeFileSuppressComment(prev); prev = prev.getPrevSibling()) {
      if (prev instanceof PsiComment) result.add((PsiComment)prev);
    }
    return result;
  }

  /** The ids a {@code noinspection} comment lists; null for any other comment. */
  @Nullable
  private static String getSuppressedIds(@NotNull PsiElement comment) {
    String text = comment.getText();
    if (text.startsWith("//")) {
      text = text.substring(2);
    }
    else if (text.startsWith("/*") && text.endsWith("*/") && text.length() >= 4) {
      text = text.substring(2, text.length() - 2);
    }
    Matcher matcher = SuppressionUtil.SUPPRESS_IN_LINE_COMMENT_PATTERN.matcher(text);
    return matcher.matches() ? matcher.group(1) : null;
  }
}
