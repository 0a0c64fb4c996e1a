/*
 * Supplies quick documentation for dynamic variables in HTTP request files.
 * getCustomDocumentationElement maps the caret to an element: inside a message body it finds the
 * variable range around the caret and parses a throwaway one-variable file to get a real element.
 * Elsewhere it steps back over whitespace and climbs from a dynamic-variable token to its
 * reference. getDocumentationElementForLookupItem does the same for completion strings, building a
 * dummy element when needed. generateDoc then renders a reference or variable as HTML from the
 * description found for its name.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.http.request.psi.HttpDynamicVariable;
import com.intellij.httpClient.http.request.psi.HttpDynamicVariableExpr;
import com.intellij.httpClient.http.request.psi.HttpDynamicVariableReference;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.lang.documentation.DocumentationProvider;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.NlsContexts;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.containers.ContainerUtil;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import static com.intellij.httpClient.http.request.HttpRequestPsiUtils.collectVariablesRangesInMessageBody;
import static com.intellij.httpClient.http.request.HttpRequestPsiUtils.getDynamicVariableNameRange;
import static com.intellij.httpClient.http.request.HttpRequestPsiUtils.isOfType;
import static com.intellij.httpClient.http.request.HttpRequestPsiUtils.isOfTypes;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.LBRACES;
import static com.intellij.httpClient.http.request.psi.HttpRequestElementTypes.MESSAGE_TEXT;
import static com.intellij.httpClient.http.request.psi.HttpRequestTokenTypeSets.DYNAMIC_VARIABLE_PARTS;
import static com.intellij.httpClient.http.request.run.dynamicVariables.HttpClientDynamicVariablesDocumentation.getDynamicVariableDescription;

public class HttpRequestVariableDocumentationProvider implements DocumentationProvider {
  /**
   * Text of the dynamic sign token type; it prefixes the name in the rendered header and decides
   * whether dummy text needs a sign added.
   */
  @NlsSafe public static final String DYNAMIC_SIGN_TEXT = HttpRequestElementTypes.DYNAMIC_SIGN.toString();

  @Override
  public @Nullable @Nls String generateDoc(PsiElement element, @Nullable PsiElement originalElement) {
    // Both branches look up the description by the bare identifier text and return null when none
    // exists, so unknown names get no documentation.
    if (element instanceof HttpDynamicVariableReference reference) {
      final PsiElement identifier = reference.getNameIdentifier();
      if (identifier != null) {
        final String description = getDynamicVariableDescription(identifier.getText());
        return description != null ? getDocumentation(identifier.getText(), description) : null;
      }
    }

    if (element instanceof HttpDynamicVariable variable) {
      final PsiElement identifier = variable.getNameIdentifier();
      if (identifier != null) {
        final String description = getDynamicVariableDescription(identifier.getText());
        return description != null ? getDocumentation(identifier.getText(), description) : null;
      }
    }

    return null;
  }

  @Override
  public @Nullable PsiElement getCustomDocumentationElement(@NotNull final Editor editor,
                                                            @NotNull final PsiFile file,
                                                            @Nullable PsiElement contextElement,
                                                            final int targetOffset) {
    if (file instanceof HttpRequestPsiFile) {
      // A message body is a MESSAGE_TEXT element, so variables inside it are located by scanning
      // its text rather than through child elements.
      if (contextElement != null && isOfType(contextElement, MESSAGE_TEXT)) {
        final String bodyText = contextElement.getText();
        final int bodyStartOffset = contextElement.getTextOffset();
        // Ranges are relative to the body text, so the caret is shifted by the body start; a body
        // at offset 100 with the caret at 112 searches for offset 12.
        final TextRange variableRange = ContainerUtil.find(
          collectVariablesRangesInMessageBody(bodyText),
          range -> range.containsOffset(targetOffset - bodyStartOffset)
        );
        if (variableRange != null) {
          final TextRange dynamicVariable = getDynamicVariableNameRange(bodyText, variableRange);
          // When the range holds no dynamic variable name, no element is offered.
          return dynamicVariable != null ? makeDummyPsiDynamicVariable(editor.getProject(), dynamicVariable.substring(bodyText)) : null;
        }
      }

      if (contextElement == null || contextElement instanceof PsiWhiteSpace) {
        // step back over whitespace to the element before the caret
        if (targetOffset <= file.getTextLength()) {
          int newOffset = StringUtil.skipWhitespaceBackward(file.getText(), targetOffset);
          contextElement = file.findElementAt(newOffset > 0 ? newOffset - 1 : 0);
        }
      }

      // A dynamic-variable token is mapped to the reference inside its expression, because
      // generateDoc handles references. When there is no enclosing variable or expression, the
      // token's parent is returned instead.
      if (contextElement != null && isOfTypes(contextElement, DYNAMIC_VARIABLE_PARTS)) {
        final HttpDynamicVariable variable = PsiTreeUtil.getParentOfType(contextElement, HttpDynamicVariable.class);
        if (variable != null) {
          final HttpDynamicVariableExpr expr = variable.getDynamicVariableExpr();
          if (expr != null) {
            return expr.getDynamicVariableReference();
          }
        }

        return contextElement.getParent();
      }
    }

    return null;
  }

  @Override
  public @Nullable PsiElement getDocumentationElementForLookupItem(PsiManager psiManager, Object object, PsiElement element) {
    if (object instanceof String text) {
      // If the lookup string matches an existing reference's text exactly, that reference is
      // reused instead of parsing a dummy file.
      if (element instanceof HttpDynamicVariableReference && StringUtil.equals(text, element.getText())) {
        return element;
      }

      // A null manager leaves project null, which makes the dummy builder return null.
      final Project project = psiManager != null ? psiManager.getProject() : null;
      return makeDummyPsiDynamicVariable(project, text);
    }
    return null;
  }

  @Contract("null,_ -> null")
  private static @Nullable PsiElement makeDummyPsiDynamicVariable(@Nullable Project project, @NotNull String name) {
    // A missing project or an empty name yields null without parsing anything.
    if (project != null && StringUtil.isNotEmpty(name)) {
      final HttpRequestPsiFile file = HttpRequestPsiFactory.createDummyFile(project, makeDummyDynamicVariableText(name));
      final PsiElement leafElement = file.findElementAt(0);
      // The dummy text always starts with "{{", so a well-formed parse puts LBRACES at offset 0.
      // Its parent is returned as the variable element.
      if (leafElement != null && isOfType(leafElement, LBRACES)) {
        return leafElement.getParent();
      }
    }
    return null;
  }

  @NotNull
  private static String makeDummyDynamicVariableText(@NotNull String text) {
    // "uuid" becomes "{{$uuid}}"; a name that already starts with the sign text is only wrapped in
    // braces.
    return (text.startsWith(DYNAMIC_SIGN_TEXT) ? "{{" : "{{$") + text + "}}";
  }

  private static @NotNull
  @NlsContexts.DetailedDescription String getDocumentation(@NotNull @NlsSafe final String identifier,
                                                           @NotNull @NlsContexts.DetailedDescription String description) {
    // The name sits in a pre block after the sign, and the description is appended unchanged as
    // HTML.
    return "<div class='definition'><pre>" + DYNAMIC_SIGN_TEXT + identifier + "</pre></div>" + description;
  }
}
