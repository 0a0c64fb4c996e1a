/*
 * Lets extend-selection pick the lines between the braces of a JavaScript block statement or an
 * ActionScript class body. canSelect accepts only those two node kinds, and select then returns at
 * most one range. The range runs from the line after the opening brace up to and including the
 * last line break before the closing brace, so neither brace is selected.
 */
package com.intellij.lang.javascript.syntaxSelection;

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandlerBase;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.types.ActionScriptClassElementType;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.tree.IElementType;
import com.intellij.util.SmartList;
import com.intellij.util.text.CharArrayUtil;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class JavaScriptStatementGroupSelectioner extends ExtendWordSelectionHandlerBase {


  @Override
  public boolean canSelect(@NotNull PsiElement e) {
    ASTNode node = e.getNode();
    IElementType elementType;
    // Assigning elementType inside the condition lets the null check on node run first, so
    // getElementType is never called on a missing node.
    return node != null && ((elementType = node.getElementType()) == JSElementTypes.BLOCK_STATEMENT || elementType instanceof ActionScriptClassElementType);
  }

  @Override
  public List<TextRange> select(@NotNull PsiElement e, @NotNull CharSequence editorText, int cursorOffset, @NotNull Editor editor) {
    ASTNode lbrace = e.getNode().findChildByType(JSTokenTypes.LBRACE);
    ASTNode rbrace = e.getNode().findChildByType(JSTokenTypes.RBRACE);
    // A block or class without both braces yields no range rather than failing.
    if (lbrace == null || rbrace == null) return Collections.emptyList();

    // From just past the opening brace, this moves to the line break that ends that line and then
    // past any run of line breaks. For "{\n  a;\n}", the brace ends at 1, the break is at 1, and
    // start becomes 2.
    int start = CharArrayUtil.shiftForwardUntil(editorText, lbrace.getTextRange().getEndOffset(), "\n");
    start = CharArrayUtil.shiftForward(editorText, start, "\n");

    // This walks back from the closing brace to the nearest line break. In the same example the
    // brace starts at 7 and end becomes 6.
    int end = CharArrayUtil.shiftBackwardUntil(editorText, rbrace.getTextRange().getStartOffset(), "\n");

    // When both braces sit on one line, the break found for start lies past that line, so end
    // cannot exceed it and nothing is offered. Otherwise the range is end + 1 so the final break
    // is kept, giving [2, 7) or "  a;\n" in the example.
    if (end > start) {
      return new SmartList<>(new TextRange(start, end + 1));
    }
    return Collections.emptyList();
  }
}
