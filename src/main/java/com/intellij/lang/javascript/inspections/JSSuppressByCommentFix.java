package com.intellij.lang.javascript.inspections;

import com.intellij.codeInsight.daemon.HighlightDisplayKey;
import com.intellij.codeInsight.daemon.impl.actions.SuppressByCommentFix;
import com.intellij.codeInspection.util.IntentionName;
import com.intellij.lang.Language;
import com.intellij.lang.javascript.formatter.JSCodeStyleSettings;
import com.intellij.lang.javascript.psi.JSFile;
import com.intellij.lang.javascript.psi.JSInheritedLanguagesHelper;
import com.intellij.lang.javascript.psi.JSSuppressionHolder;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiComment;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiParserFacade;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.util.IncorrectOperationException;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JSSuppressByCommentFix extends SuppressByCommentFix {

  /**
   * Intention label supplied by the caller instead of being derived from the highlight key.
   */
  @NotNull @IntentionName private final String myText;

  public JSSuppressByCommentFix(HighlightDisplayKey key, Class<? extends PsiElement> suppressionHolderClass, @NotNull @IntentionName String text) {
    super(key, suppressionHolderClass);
    myText = text;
  }

  @IntentionName
  @NotNull
  public String getText() {
    return myText;
  }

  protected void createSuppression(@NotNull Project project, @NotNull PsiElement element, @NotNull PsiElement container)
    throws IncorrectOperationException {
    final String commentText = getSuppressText();
    suppressByComment(project, element, container, commentText);
  }

  public static void suppressByComment(@NotNull Project project, @NotNull PsiElement element, @NotNull PsiElement container, @NotNull String commentText) {
    PsiParserFacade parserFacade = PsiParserFacade.getInstance(project);

    final String lineCommentPrefix = JSCodeStyleSettings.getLineCommentPrefix(element);
    final String text = lineCommentPrefix + commentText;
    // Uses the element's resolved JS dialect, so the comment is parsed in the same language as the
    // surrounding code.
    Language language = JSInheritedLanguagesHelper.getLanguage(element);
    PsiComment comment = parserFacade.createLineOrBlockCommentFromText(language, text);
    if (container instanceof JSFile) {
      // A file-level comment goes as near the top as possible, but after any leading elements that
      // JSInspectionSuppressor allows before it.
      PsiElement anchor = container.getFirstChild();

      // skip elements that may precede a file-level suppression comment
      while (JSInspectionSuppressor.isAllowedElementBeforeFileSuppressComment(anchor)) {
        anchor = anchor.getNextSibling();
      }

      final PsiElement commentElement = container.addBefore(comment, anchor);
      PsiElement nextSibling = commentElement.getNextSibling();
      // With no whitespace after it, the comment would run into the next token, so a newline is
      // inserted.
      if (!(nextSibling instanceof PsiWhiteSpace)) {
        container.addAfter(PsiParserFacade.getInstance(project).createWhiteSpaceFromText("\n"), commentElement);
      }
      else if (StringUtil.countChars(nextSibling.getText(), '\n') <= 1) {
        // Whitespace with at most one newline gets another one in front, so "\n" becomes "\n\n"
        // and a blank line separates the comment from the code below.
        PsiElement ws = PsiParserFacade.getInstance(project).createWhiteSpaceFromText("\n" + nextSibling.getText());

        nextSibling.replace(ws);
      }

      PsiElement prevSibling = commentElement.getPrevSibling();
      // A previous comment separated only by same-line whitespace would share a line with the new
      // one, so that whitespace becomes a newline.
      if (prevSibling instanceof PsiWhiteSpace &&
          prevSibling.getPrevSibling() instanceof PsiComment &&
          prevSibling.getText().indexOf('\n') == -1) {
        PsiElement ws = PsiParserFacade.getInstance(project).createWhiteSpaceFromText("\n");
        prevSibling.replace(ws);
      }
    }
    else {
      // Outside files, the comment becomes the sibling directly before the container in its
      // parent.
      container.getParent().addBefore(comment, container);
    }
  }

  @Override
  public @Nullable PsiElement getContainer(final PsiElement context) {
    PsiElement superContainer = super.getContainer(context);

    // Any container that is not a suppression holder yields null.
    if (!(superContainer instanceof JSSuppressionHolder element)) return null;

    superContainer = JSInspectionSuppressor.getContainerToAnnotate(element);
    return superContainer;
  }

  @NotNull
  protected String getSuppressText() {
    return "noinspection " + myID;
  }

  @Override
  @Nullable
  protected List<? extends PsiElement> getCommentsFor(@NotNull PsiElement container) {
    return container instanceof JSFile
           ? JSInspectionSuppressor.getSuppressCandidatesForFile((JSFile)container)
           : super.getCommentsFor(container);
  }
}
