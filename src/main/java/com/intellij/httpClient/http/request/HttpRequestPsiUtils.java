/*
 * Static helpers for navigating the HTTP request PSI tree and for locating {{...}} variable
 * placeholders in raw message text. The tree helpers walk sibling chains and compare AST element
 * types. They find request blocks, the first request, the text range covering a run of blocks up
 * to the next separator, and a request's doc comment. The text helpers work on plain strings and
 * offsets: collectVariablesRangesInMessageBody yields the placeholder ranges that the name and
 * expression range methods then narrow. Narrowing removes the braces, surrounding whitespace, the
 * dynamic sign and any trailing argument list. The only shared state is the immutable empty array.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.http.request.documentation.comments.psi.HttpDocComment;
import com.intellij.httpClient.http.request.lexer.HttpRequestLexerDistributionDetailsService;
import com.intellij.httpClient.http.request.psi.HttpRequest;
import com.intellij.httpClient.http.request.psi.HttpRequestBlock;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.tree.IElementType;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.SmartList;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class HttpRequestPsiUtils {

  private static final HttpRequestBlock[] EMPTY = new HttpRequestBlock[0]; //shared empty blocks array

  private HttpRequestPsiUtils() {
  }

  public static HttpRequestBlock @NotNull [] getRequestBlocks(@NotNull PsiFile file) {
    // getChildrenOfType looks only at direct children of the file and returns null when none
    // match; mapping null to EMPTY lets callers loop without null checks.
    HttpRequestBlock[] requestBlocks = PsiTreeUtil.getChildrenOfType(file, HttpRequestBlock.class);
    return requestBlocks == null ? EMPTY : requestBlocks;
  }

  public static @Nullable HttpRequest getFirstRequest(@NotNull PsiFile file) {
    HttpRequestBlock[] requestBlocks = getRequestBlocks(file);
    if (requestBlocks.length == 0) {
      return null;
    }
    else {
      return requestBlocks[0].getRequest();
    }
  }

  @SuppressWarnings("ConstantConditions")
  public static @NotNull TextRange getRequestsRange(@NotNull HttpRequestBlock first, @NotNull HttpRequestBlock last) {
    // The range runs up to the next separator or block, so any text after the last block but
    // before that point is included; with neither, it stops at the last block's own end.
    int nextSeparatorStart = getNextSeparatorStartOffset(last);
    int end = nextSeparatorStart != -1 ? nextSeparatorStart : last.getTextRange().getEndOffset();
    return new TextRange(first.getTextRange().getStartOffset(), end);
  }

  /**
   * @return start offset of next request separator or, if there is none, next request block following given {@code block}; -1 if neither exists
   */
  public static int getNextSeparatorStartOffset(@NotNull HttpRequestBlock block) {
    // A strict search skips the block itself; a following separator is preferred, and the next
    // block is used only when no separator follows.
    PsiElement separatorOrBlock = getNextSiblingByType(block, HttpRequestElementTypes.REQUEST_SEPARATOR, true);
    if (separatorOrBlock == null) {
      separatorOrBlock = getNextSiblingByType(block, HttpRequestElementTypes.REQUEST_BLOCK, true);
    }
    return separatorOrBlock != null ? separatorOrBlock.getTextRange().getStartOffset() : -1;
  }

  public static @Nullable PsiElement getPrevSiblingByType(@Nullable PsiElement element,
                                                          @NotNull IElementType type,
                                                          boolean strict) {
    // Non-strict checks the element itself first, strict starts from its previous sibling; a null
    // element gives null either way.
    PsiElement prevSibling = element == null || !strict ? element : element.getPrevSibling();
    while (prevSibling != null) {
      if (isOfType(prevSibling, type)) {
        return prevSibling;
      }
      prevSibling = prevSibling.getPrevSibling();
    }
    return null;
  }

  public static @Nullable PsiElement getNextSiblingByType(@Nullable PsiElement element,
                                                          @NotNull IElementType type,
                                                          boolean strict) {
    PsiElement nextSibling = element == null || !strict ? element : element.getNextSibling();
    while (nextSibling != null) {
      if (isOfType(nextSibling, type)) {
        return nextSibling;
      }
      nextSibling = nextSibling.getNextSibling();
    }

    return null;
  }

  public static @Nullable
  PsiElement getProtocol(@NotNull HttpRequest request) {
    PsiElement firstChild = request.getFirstChild();
    while (firstChild != null) {
      // Only direct children of the request are scanned, and the first PROTOCOL child in order
      // wins.
      if (PsiUtilCore.getElementType(firstChild) == HttpRequestElementTypes.PROTOCOL) {
        return firstChild;
      }
      firstChild = firstChild.getNextSibling();
    }
    return null;
  }

  public static boolean isOfType(@NotNull PsiElement element, @NotNull IElementType type) {
    ASTNode node = element.getNode();
    // Elements without an AST node never match any type.
    return node != null && node.getElementType() == type;
  }

  public static boolean isOfTypes(@NotNull PsiElement element, @NotNull TokenSet types) {
    ASTNode node = element.getNode();
    return node != null && types.contains(node.getElementType());
  }

  public static @Nullable PsiElement getNextSiblingIgnoreWhitespace(@Nullable PsiElement element, boolean strict) {
    // Strict starts at the next sibling, while non-strict may return the element itself when it is
    // not whitespace; any run of whitespace siblings is skipped.
    PsiElement nextSibling = strict ? element != null ? element.getNextSibling() : null : element;
    while (nextSibling instanceof PsiWhiteSpace) {
      nextSibling = nextSibling.getNextSibling();
    }
    return nextSibling;
  }

  public static @Nullable PsiElement getPrevSiblingIgnoreWhitespace(@Nullable PsiElement element) {
    PsiElement prevSibling = element != null ? element.getPrevSibling() : null;
    // Unlike the forward version, at most one whitespace sibling is skipped here.
    return prevSibling instanceof PsiWhiteSpace ? prevSibling.getPrevSibling() : prevSibling;
  }

  public static @Nullable HttpDocComment findDocComment(@NotNull HttpRequest request) {
    PsiElement parent = request.getParent();
    if (!(parent instanceof HttpRequestBlock)) {
      return null;
    }

    //plain request, check sibling comment first
    HttpDocComment docComment = PsiTreeUtil.getPrevSiblingOfType(request, HttpDocComment.class);

    if (docComment == null) {
      //check parent (block) sibling
      PsiElement file = parent.getParent();
      // findChildOfType searches depth-first, so this holds only for the file's first request.
      // Only then is a doc comment placed before the enclosing block accepted.
      if (file != null && request == PsiTreeUtil.findChildOfType(file, HttpRequest.class)) {
        //first from file, need to check parent (block) sibling comment
        docComment = PsiTreeUtil.getPrevSiblingOfType(parent, HttpDocComment.class);
      }
    }

    return docComment;
  }

  @SuppressWarnings("ConstantConditions")
  public static @NotNull List<TextRange> collectVariablesRangesInMessageBody(@NotNull String body) {
    List<TextRange> result = new SmartList<>();

    // Trace for "a {{x}} {{ }}": start=2, end=5, range [2,7) with name "x" is kept, i=7. Next
    // start=8, end=11, name " " is blank and dropped, i=13 ends the loop, giving one range.
    int i = 0;
    while (i < body.length()) {
      int start = body.indexOf("{{", i);
      int end = body.indexOf("}}", start);
      // When no "{{" remains, start is -1, and this combined check ends the scan whatever end was
      // computed.
      if (start < 0 || end < 0) {
        break;
      }

      TextRange variableRange = TextRange.create(start, end + 2);
      if (!variableRange.isEmpty()) {
        String variableName = body.substring(start + 2, end);
        if (!StringUtil.isEmptyOrSpaces(variableName)) {
          result.add(variableRange);
        }
      }

      // Scanning resumes after the closing braces, so an inner "{{" before the first "}}" stays
      // inside the name, e.g. "{{a{{b}}" gives one range named "a{{b".
      i = end + 2;
    }

    return result;
  }

  public static @NotNull TextRange getVariableNameRange(@NotNull String messageBody, @NotNull TextRange variableRange) {
    // For "{{ fn(1) }}" with range [0,11), start skips the braces and space to 3, and the helper
    // trims to 8 then cuts at "(" at 5. The name range is therefore [3,5), "fn".
    int start = StringUtil.skipWhitespaceForward(messageBody, variableRange.getStartOffset() + "{{".length());
    int end = getDynamicVariableNameEndIndex(messageBody, variableRange, start);

    return TextRange.create(start, end);
  }

  public static TextRange getVariableExpressionRange(@NotNull String messageBody, @NotNull TextRange variableRange) {
    int start = StringUtil.skipWhitespaceForward(messageBody, variableRange.getStartOffset() + "{{".length());
    // Unlike the name range, the argument list is kept: for "{{ fn(1) }}" this gives [3,8),
    // "fn(1)".
    int end = StringUtil.skipWhitespaceBackward(messageBody, variableRange.getEndOffset() - "}}".length());

    return TextRange.create(start, end);
  }

  public static @Nullable TextRange getDynamicVariableNameRange(@NotNull String messageBody, @NotNull TextRange variableRange) {
    // The first dynamic sign at or after the placeholder's start offset is used.
    int i = messageBody.indexOf(HttpRequestElementTypes.DYNAMIC_SIGN.toString(), variableRange.getStartOffset());
    if (i < 0) {
      return null;
    }

    int start = StringUtil.skipWhitespaceForward(messageBody, i + HttpRequestElementTypes.DYNAMIC_SIGN.toString().length());
    int end = getDynamicVariableNameEndIndex(messageBody, variableRange, start);
    // Whitespace after the sign can push start past end, e.g. "{{$ }}": the sign is at 2, start=4,
    // end=3, so an empty range is returned instead of an invalid one.
    if (start > end) {
      return TextRange.EMPTY_RANGE;
    }

    return TextRange.create(start, end);
  }

  private static int getDynamicVariableNameEndIndex(@NotNull String messageBody, @NotNull TextRange variableRange, int start) {
    int end = StringUtil.skipWhitespaceBackward(messageBody, variableRange.getEndOffset() - "}}".length());
    if (start < end) {
      // Only the last "(" within [start, end) is taken as the start of arguments; without one, the
      // trimmed end stands.
      int loc = StringUtil.lastIndexOf(messageBody, '(', start, end);
      if (loc != -1) {
        end = loc;
      }
    }
    return end;
  }

  public static @NotNull Set<String> supportedMethods() {
    // A new mutable set is built on each call, so callers can change it without touching the
    // service's collection.
    return new HashSet<>(HttpRequestLexerDistributionDetailsService.getInstance().allSupportedMethods());
  }
}
