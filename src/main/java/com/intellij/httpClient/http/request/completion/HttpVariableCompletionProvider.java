/*
 * Supplies completion for variables in HTTP request files, in two flavours picked through
 * getProvider: environment variables and dynamic variables. The platform entry point takes the
 * original PSI position, and addCompletions narrows the prefix matcher to the typed name before
 * delegating to the subclass's fillVariables. The environment flavour offers names from
 * environments, the file's variable storage and the project-wide global context, plus dynamic
 * variables. The dynamic flavour offers only dynamic names. Items get priority 20 and the
 * closing-braces insert handler, and function-valued dynamic variables also get parentheses with
 * the caret inside.
 */
package com.intellij.httpClient.http.request.completion;

import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.InsertHandler;
import com.intellij.codeInsight.completion.PrioritizedLookupElement;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableDescription;
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue;
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariables;
import com.intellij.httpClient.http.request.environment.HttpClientEnvironmentsProvider;
import com.intellij.httpClient.http.request.psi.HttpOutputFilePath;
import com.intellij.httpClient.http.request.psi.HttpRequestElementTypes;
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext;
import com.intellij.httpClient.http.request.variables.HttpClientFileVariableStorage;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.ui.IconManager;
import com.intellij.ui.PlatformIcons;
import com.intellij.util.ProcessingContext;

import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import one.util.streamex.StreamEx;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.NotNull;

public abstract class HttpVariableCompletionProvider extends CompletionProvider<CompletionParameters> {
  /**
   * Shared insert handler built with the "}}" suffix; its suffix length is also used below to step
   * the caret back over the braces.
   */
  private static final HttpSuffixInsertHandler CLOSING_BRACES = new HttpSuffixInsertHandler("}}");

  @Override
  protected void addCompletions(@NotNull CompletionParameters parameters,
                                @NotNull ProcessingContext context,
                                @NotNull CompletionResultSet result) {
    final PsiElement element = parameters.getOriginalPosition();
    // With no original position, no completions are offered at all.
    if (element != null) {
      addCompletions(parameters, result, element, 0);
    }
  }

  protected abstract void fillVariables(@NotNull CompletionParameters parameters,
                                        @NotNull CompletionResultSet result,
                                        @NotNull PsiElement element);

  /**
   * variableNameOffset is the index in the element's text where the name starts, 0 when the whole
   * element is the name. It must not exceed the caret's offset within the element, or the
   * substring below fails. When the caret lies neither inside the element nor at its end, the
   * incoming prefix matcher is kept unchanged.
   */
  void addCompletions(@NotNull CompletionParameters parameters,
                      @NotNull CompletionResultSet result,
                      @NotNull PsiElement element,
                      int variableNameOffset) {
    final TextRange range = element.getTextRange();
    if (range.contains(parameters.getOffset()) || range.getEndOffset() == parameters.getOffset()) {
      // Example: element text "{{host" starting at 100, caret at 106, variableNameOffset 2, gives
      // endOffset 6 and prefix "host". A caret at the element's start yields an empty prefix.
      final int endOffset = parameters.getOffset() - range.getStartOffset();
      final String prefix = endOffset != 0 ? element.getText().substring(variableNameOffset, endOffset) : "";
      result = result.withPrefixMatcher(prefix);
    }
    fillVariables(parameters, result, element);
  }

  @NotNull
  @Contract("_ -> new")
  static HttpVariableCompletionProvider getProvider(@NotNull ProviderType providerType) {
    switch (providerType) {
      case ENVIRONMENT_VARIABLE:
        return new HttpEnvironmentVariableCompletionProvider();
      case DYNAMIC_VARIABLE:
        return new HttpDynamicVariableCompletionProvider();
    }
    // Not reached for the two enum constants. It is needed because the switch has no default, so
    // Java requires a return path after it.
    throw new IncompatibleClassChangeError();
  }

  enum ProviderType {ENVIRONMENT_VARIABLE, DYNAMIC_VARIABLE}

  private static class HttpEnvironmentVariableCompletionProvider extends HttpVariableCompletionProvider {
    @Override
    protected void fillVariables(@NotNull CompletionParameters parameters,
                                 @NotNull CompletionResultSet result,
                                 @NotNull PsiElement element) {
      final Project project = element.getProject();

      // Variable names from every environment for this file, flattened into one set so a name
      // defined in several environments appears once.
      final Set<String> variables = StreamEx.of(HttpClientEnvironmentsProvider.INSTANCE.provideEnvironments(element.getContainingFile()).asList())
        .flatCollection(env -> env.getVariables())
        .toSet();
      final List<String> fileVariables = HttpClientFileVariableStorage.Companion.listVariables(element.getContainingFile().getOriginalFile());

      // File-level variables are merged into the same set, so a name declared both there and in an
      // environment yields a single item. Global context variables are added in a separate pass.
      final HashSet<String> declaredVariable = new HashSet<>(variables);
      declaredVariable.addAll(fileVariables);
      fillEnvironmentVariables(result, declaredVariable);
      fillEnvironmentVariables(result, HttpRequestGlobalContext.getInstance(project).getAllVariables());

      // Passing true makes the inserted lookup string itself carry the dynamic sign, unlike the
      // dynamic-only provider.
      HttpDynamicVariableCompletionProvider.fillDynamicVariables(result, HttpClientDynamicVariableDescription.Position.ALL, true);
      // Variables valid only in file paths are added when the element is, or sits inside, an
      // output file path. The false argument lets the element itself match.
      if (PsiTreeUtil.getParentOfType(element, HttpOutputFilePath.class, false) != null) {
        HttpDynamicVariableCompletionProvider.fillDynamicVariables(result, HttpClientDynamicVariableDescription.Position.IN_FILE_PATH, true);
      }
    }

    /**
     * Each name becomes a variable-icon item with priority 20 whose insert handler adds the
     * closing braces.
     */
    private static void fillEnvironmentVariables(@NotNull CompletionResultSet result, @NotNull Collection<String> variables) {
      for (String var : variables) {
        result.addElement(PrioritizedLookupElement.withPriority(
          LookupElementBuilder.create(var)
            .withIcon(IconManager.getInstance().getPlatformIcon(PlatformIcons.Variable))
            .withInsertHandler(CLOSING_BRACES), 20.0));
      }
    }
  }

  private static class HttpDynamicVariableCompletionProvider extends HttpVariableCompletionProvider {
    @Override
    protected void fillVariables(@NotNull CompletionParameters parameters,
                                 @NotNull CompletionResultSet result,
                                 @NotNull PsiElement element) {
      // editorMode false keeps the lookup string as the bare name. The presentable text still
      // shows the sign.
      fillDynamicVariables(result, HttpClientDynamicVariableDescription.Position.ALL, false);
      if (PsiTreeUtil.getParentOfType(element, HttpOutputFilePath.class, false) != null) {
        fillDynamicVariables(result, HttpClientDynamicVariableDescription.Position.IN_FILE_PATH, false);
      }
    }

    @NotNull
    private static InsertHandler<LookupElement> addParensIfNeeded(@NotNull HttpClientDynamicVariableValue value) {
      // Values that are not functions only need the closing braces.
      if (!(value instanceof HttpClientDynamicVariableValue.FunctionValue)) return CLOSING_BRACES;

      // Function values get "()" inserted before the closing braces, with the caret placed inside
      return (context, item) -> {
        // Braces go in first. The caret is then stepped back over them to place the parentheses
        // inside, e.g. "{{$uuid" becomes "{{$uuid}}" and then "{{$uuid()}}".
        CLOSING_BRACES.handleInsert(context, item);

        final Editor editor = context.getEditor();
        int caret = editor.getCaretModel().getOffset();
        // If the caret is closer to the document start than the suffix length, the parentheses are
        // skipped.
        if (caret < CLOSING_BRACES.getSuffix().length()) return;

        editor.getCaretModel().moveToOffset(caret - CLOSING_BRACES.getSuffix().length());

        caret -= CLOSING_BRACES.getSuffix().length();
        editor.getDocument().insertString(caret, "()");
        // The string is inserted straight into the document, so committing brings the PSI back in
        // step before completion continues.
        PsiDocumentManager.getInstance(context.getProject()).commitDocument(editor.getDocument());
        // caret + 1 lands between "(" and ")".
        editor.getCaretModel().moveToOffset(caret + 1);
      };
    }

    /**
     * Lists the variables allowed at the given position from the shared variables collection. Each
     * item shows the function icon and its name with the sign, at priority 20.
     */
    private static void fillDynamicVariables(@NotNull CompletionResultSet result,
                                             @NotNull HttpClientDynamicVariableDescription.Position position,
                                             boolean editorMode) {
      final List<HttpClientDynamicVariableDescription> variables =
        HttpClientDynamicVariables.getInstance().getVariablesCollection().allVariablesIn(position);
      for (HttpClientDynamicVariableDescription var : variables) {
        result.addElement(PrioritizedLookupElement.withPriority(
          LookupElementBuilder.create(editorMode ? addDynamicSign(var.getName()) : var.getName())
            .withIcon(IconManager.getInstance().getPlatformIcon(PlatformIcons.Function))
            .withPresentableText(addDynamicSign(var.getName()))
            .withInsertHandler(addParensIfNeeded(var.getValue())), 20.0));
      }
    }

    @NotNull
    private static String addDynamicSign(@NotNull String name) {
      // Names that already start with the sign are returned as is, so the sign is never doubled.
      return name.startsWith(DYNAMIC_SIGN) ? name : DYNAMIC_SIGN + name;
    }
  }

  /**
   * The sign text comes from the element type's string form, so it always matches what the lexer
   * uses.
   */
  private static final String DYNAMIC_SIGN = HttpRequestElementTypes.DYNAMIC_SIGN.toString();
}
