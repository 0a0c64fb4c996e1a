/*
 * Offers variable completion inside a request message body by reading the text of the element at
 * the caret. It walks back from the caret over name characters to find where the name starts, then
 * checks what precedes it. Two opening braces select environment-variable completion, and a dollar
 * sign after two braces selects dynamic-variable completion. The name's start offset is passed on
 * so the prefix matcher covers only the name.
 */
package com.intellij.httpClient.http.request.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ProcessingContext;

import org.jetbrains.annotations.NotNull;

public class HttpVariableInMessageBodyCompletionProvider extends CompletionProvider<CompletionParameters> {
  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    final PsiElement element = parameters.getOriginalPosition();
    if (element == null) return;

    final String elementText = element.getText();
    // The caret is made relative to the element's text before walking back to the name start.
    final int variableNameOffset = getRelativeVariableNameOffset(elementText, parameters.getOffset() - element.getTextOffset());
    // Example: "{{ host" with the caret at 7 gives name offset 3. Whitespace is skipped back to 2,
    // and characters 1 and 0 are braces, so environment completion runs. For "{{$x" the character
    // before the name is "$", so this test fails and the dynamic test decides.
    if (afterOpeningBraces(elementText, variableNameOffset)) {
      HttpVariableCompletionProvider.getProvider(HttpVariableCompletionProvider.ProviderType.ENVIRONMENT_VARIABLE)
        .addCompletions(parameters, result, element, variableNameOffset);
    }
    else if (afterDynamicSign(elementText, variableNameOffset)) {
      HttpVariableCompletionProvider.getProvider(HttpVariableCompletionProvider.ProviderType.DYNAMIC_VARIABLE)
        .addCompletions(parameters, result, element, variableNameOffset);
    }
  }

  private static boolean afterOpeningBraces(String elementText, int variableNameOffset) {
    int offset = StringUtil.skipWhitespaceBackward(elementText, variableNameOffset);
    // offset > 1 guarantees two characters exist before the name for the brace check.
    return offset > 1 && elementText.charAt(offset - 1) == '{' && elementText.charAt(offset - 2) == '{';
  }

  private static boolean afterDynamicSign(@NotNull String elementText, int variableNameOffset) {
    final int offset = StringUtil.skipWhitespaceBackward(elementText, variableNameOffset);
    // Needs room for "$" plus two braces. Whitespace is skipped again before the braces, so "{{
    // $uuid" also counts.
    return offset > 2 && elementText.charAt(offset - 1) == '$' && afterOpeningBraces(elementText, offset - 1);
  }

  // Walks back from the caret to the start of the variable name
  private static int getRelativeVariableNameOffset(String elementText, int relativeCaretOffset) {
    while (relativeCaretOffset > 0) {
      // A caret beyond the text end steps back without checking characters, clamping it to the
      // text length before names are scanned.
      if (relativeCaretOffset - 1 >= elementText.length() ||
          isVariableIdentifierPart(elementText.charAt(relativeCaretOffset - 1))) {
        relativeCaretOffset--;
      }
      else {
        break;
      }
    }
    return relativeCaretOffset;
  }

  private static boolean isVariableIdentifierPart(char c) {
    // Letters, digits, underscore and hyphen continue a name. Anything else, such as "$", "{" or a
    // space, stops the walk.
    return Character.isLetter(c) || Character.isDigit(c) || c == '_' || c == '-';
  }
}
