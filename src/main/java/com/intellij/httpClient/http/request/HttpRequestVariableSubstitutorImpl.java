/*
 * Turns parsed request elements, and variable names found in raw body text, into final strings for
 * a running request. getValue walks the PSI tree depth-first, replacing variable, dynamic-variable
 * and escaped nodes and copying the leaves the filter accepts. getVariableValue serves body text
 * and checks session, global and environment values, but not file variables. Apart from two maps,
 * instances do not change: a per-instance cache of file-variable providers, and the session map
 * that updateAware shares with its updater. Values given to that updater are seen only by the
 * substitutor returned with it.
 */
package com.intellij.httpClient.http.request;

import com.intellij.httpClient.execution.HttpClientExecutorBundle;
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableDescription;
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariableValue;
import com.intellij.httpClient.http.request.dynamicVariables.HttpClientDynamicVariables;
import com.intellij.httpClient.http.request.environment.HttpRequestEnvironment;
import com.intellij.httpClient.http.request.psi.HttpDynamicVariable;
import com.intellij.httpClient.http.request.psi.HttpDynamicVariableExpr;
import com.intellij.httpClient.http.request.psi.HttpFileVariableEscapedPart;
import com.intellij.httpClient.http.request.psi.HttpFileVariableValue;
import com.intellij.httpClient.http.request.psi.HttpVariable;
import com.intellij.httpClient.http.request.run.HttpRequestGlobalContext;
import com.intellij.httpClient.http.request.variables.HttpFileVariablesProvider;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Function;

/**
 * Fills in {{variables}} when a request runs. A name is looked up in this order: variables set by
 * the request's pre-request script, global variables set by response handlers, variables declared
 * in the file ("@name = value", see {@link HttpFileVariablesProvider}), then the chosen environment. {{$name}} is a dynamic variable.
 * An unknown variable stays as written, or fails the request when invalid variables are reported.
 */
public final class HttpRequestVariableSubstitutorImpl implements HttpRequestVariableSubstitutor {
  private final @NotNull Project myProject;
  private final @NotNull HttpRequestEnvironment myEnvironment;
  private final @NotNull HttpRequestGlobalContext myContext;
  /**
   * An immutable empty map when made by create; after updateAware, a concurrent map that the
   * updater writes into.
   */
  private final @NotNull Map<String, String> mySessionVariables;
  /**
   * When true, unresolved throws InvalidVariableException instead of returning the text as
   * written.
   */
  private final boolean myInvalidVariablesAware;
  /**
   * computeIfAbsent on a concurrent map builds at most one provider per file. The map is new for
   * each instance, so a copy made by invalidVariablesAware starts with an empty cache.
   */
  private final Map<HttpRequestPsiFile, HttpFileVariablesProvider> myFileVariables = new ConcurrentHashMap<>();

  private HttpRequestVariableSubstitutorImpl(@NotNull Project project,
                                             @NotNull HttpRequestEnvironment environment,
                                             @NotNull HttpRequestGlobalContext context,
                                             @NotNull Map<String, String> sessionVariables,
                                             boolean invalidVariablesAware) {
    myProject = project;
    myEnvironment = environment;
    myContext = context;
    mySessionVariables = sessionVariables;
    myInvalidVariablesAware = invalidVariablesAware;
  }

  public static @NotNull HttpRequestVariableSubstitutorImpl create(@NotNull Project project,
                                                                   @NotNull HttpRequestEnvironment environment,
                                                                   @NotNull HttpRequestGlobalContext context) {
    return new HttpRequestVariableSubstitutorImpl(project, environment, context, Collections.emptyMap(), false);
  }

  public @NotNull HttpRequestEnvironment getEnvironment() {
    return myEnvironment;
  }

  /**
   * The variables the pre-request script of this request set, by name.
   */
  public @NotNull Function<String, String> getSessionVariablesProvider() {
    // The method reference reads the map at call time, so names added later through an updater are
    // returned too.
    return mySessionVariables::get;
  }

  @Override
  public @NotNull HttpRequestVariableSubstitutor invalidVariablesAware(boolean awareness) {
    // With unchanged awareness this instance is reused; otherwise the copy shares the same session
    // map.
    return awareness == myInvalidVariablesAware
           ? this
           : new HttpRequestVariableSubstitutorImpl(myProject, myEnvironment, myContext, mySessionVariables, awareness);
  }

  /**
   * A substitutor that sees the variables a pre-request script sets through the returned updater.
   */
  public @NotNull HttpRequestUpdatedVariableSubstitutor updateAware() {
    // Copying leaves this substitutor's map untouched; the new substitutor and the updater hold
    // the same copy.
    Map<String, String> sessionVariables = new ConcurrentHashMap<>(mySessionVariables);
    HttpRequestVariableSubstitutorImpl substitutor =
      new HttpRequestVariableSubstitutorImpl(myProject, myEnvironment, myContext, sessionVariables, myInvalidVariablesAware);
    return new HttpRequestUpdatedVariableSubstitutor(substitutor, new HttpRequestVariableSubstitutorUpdater(sessionVariables));
  }

  public record HttpRequestUpdatedVariableSubstitutor(@NotNull HttpRequestVariableSubstitutorImpl substitutor,
                                                      @NotNull HttpRequestVariableSubstitutorUpdater updater) {
  }

  public static final class HttpRequestVariableSubstitutorUpdater {
    private final Map<String, String> myVariables;

    private HttpRequestVariableSubstitutorUpdater(@NotNull Map<String, String> variables) {
      myVariables = variables;
    }

    /**
     * Null means the script set nothing.
     */
    public void setVariables(@Nullable Map<String, String> variables) {
      // putAll adds or overwrites names; names set earlier and missing from the new map keep their
      // values.
      if (variables != null) myVariables.putAll(variables);
    }
  }

  @Override
  public @NotNull String getValue(@NotNull PsiElement element) {
    // Accepts every leaf, so the whole text comes back with substitutions done.
    return getValue(element, e -> true);
  }

  /**
   * The element's text with its variables filled in; of the other leaves only those the condition
   * accepts are kept.
   */
  @Override
  public @NotNull String getValue(@NotNull PsiElement element, @NotNull Condition<? super PsiElement> producedValuePostProcessor) {
    StringBuilder result = new StringBuilder();
    appendValue(element, producedValuePostProcessor, result);
    return result.toString();
  }

  private void appendValue(@NotNull PsiElement element,
                           @NotNull Condition<? super PsiElement> filter,
                           @NotNull StringBuilder result) {
    // A {{name}} node is replaced as a whole and its children are never visited; its own text is
    // the fallback when the name is unknown.
    if (element instanceof HttpVariable variable) {
      result.append(resolveVariable(variable.getName(), variable.getText(), element));
      return;
    }
    if (element instanceof HttpDynamicVariable dynamicVariable) {
      HttpDynamicVariableExpr expr = dynamicVariable.getDynamicVariableExpr();
      String value = expr != null ? HttpClientDynamicVariables.computeDynamicVariable(myEnvironment, myInvalidVariablesAware, expr) : null;
      // A node without an expression, or one whose computation returns null, goes through
      // unresolved.
      result.append(value != null ? value : unresolved(dynamicVariable.getText(), dynamicVariable.getName()));
      return;
    }
    if (element instanceof HttpFileVariableEscapedPart escapedPart) {
      // Escaped parts of a file-variable value are added in unescaped form.
      result.append(escapedPart.unescape());
      return;
    }
    PsiElement child = element.getFirstChild();
    // Only leaves meet the filter. For "Bearer {{token}}" with token = abc, the leaf "Bearer " is
    // kept and the variable node adds "abc", giving "Bearer abc".
    if (child == null) {
      if (filter.value(element)) result.append(element.getText());
      return;
    }
    // Children are visited left to right, so the output keeps the text order.
    for (; child != null; child = child.getNextSibling()) {
      appendValue(child, filter, result);
    }
  }

  private @NotNull String resolveVariable(@Nullable String name, @NotNull String text, @NotNull PsiElement place) {
    // A nameless variable cannot be looked up and is reported with an empty name when awareness is
    // on.
    if (name == null || name.isEmpty()) return unresolved(text, "");
    // The first non-null value wins: with host = a in the session and host = b in the environment,
    // {{host}} becomes a.
    String value = mySessionVariables.get(name);
    if (value == null) value = myContext.getValue(name);
    if (value == null) {
      // A file variable's value is itself built with getValue, so it may contain other variables;
      // a declaration without a value element counts as an empty string.
      HttpFileVariablesProvider.Value fileValue = fileVariablesProvider(place).getFileVariableValue(name, false, variable -> {
        HttpFileVariableValue variableValue = variable.getFileVariableValue();
        return variableValue != null ? getValue(variableValue) : "";
      });
      // Only a Computed result is used; any other result leaves the name to the environment.
      if (fileValue instanceof HttpFileVariablesProvider.Value.Computed computed) value = computed.getValue();
    }
    if (value == null) value = myEnvironment.getVariableValue(name);
    return value != null ? value : unresolved(text, name);
  }

  private @NotNull String unresolved(@NotNull String text, @NotNull String name) {
    if (myInvalidVariablesAware) {
      throw new InvalidVariableException(HttpClientExecutorBundle.message("http.request.variable.unresolved", name));
    }
    return text;
  }

  /**
   * File variables are computed once per file for this substitutor; a variable that refers to
   * itself stays unresolved.
   */
  private @NotNull HttpFileVariablesProvider fileVariablesProvider(@NotNull PsiElement place) {
    PsiFile file = place.getContainingFile();
    // Elements outside a request file have no file variables.
    if (!(file instanceof HttpRequestPsiFile requestFile)) return HttpFileVariablesProvider.Empty.INSTANCE;
    return myFileVariables.computeIfAbsent(requestFile, HttpFileVariablesProvider.FileBased::new);
  }

  /**
   * A variable written in body text, e.g. "host" for {{host}} or "$random.integer(1, 5)".
   */
  @Override
  public @Nullable String getVariableValue(@Nullable String name,
                                           @Nullable String defaultValue,
                                           @NotNull Project project,
                                           @Nullable HttpRequestVariableSubstitutionKey key) {
    // The name is trimmed, so " host " and "host" find the same value.
    if (name == null) return defaultValue;
    String trimmed = name.trim();
    if (trimmed.startsWith("$")) {
      // The text after "$" is computed here, e.g. "random.integer(1, 5)"; a null result gives the
      // default.
      String value = computeDynamicVariable(trimmed.substring(1), project);
      return value != null ? value : defaultValue;
    }
    // Unlike resolveVariable, file variables are skipped, and an unknown name returns defaultValue
    // without calling unresolved.
    String value = mySessionVariables.get(trimmed);
    if (value == null) value = myContext.getValue(trimmed);
    if (value == null) value = myEnvironment.getVariableValue(trimmed);
    return value != null ? value : defaultValue;
  }

  private @Nullable String computeDynamicVariable(@NotNull String expression, @NotNull Project project) {
    int parenthesis = expression.indexOf('(');
    // For "random.integer(1, 5)" the name is "random.integer" and the arguments text is "1, 5";
    // without "(" the whole expression is the name.
    String name = (parenthesis >= 0 ? expression.substring(0, parenthesis) : expression).trim();
    HttpClientDynamicVariableDescription description = HttpClientDynamicVariables.getInstance().getVariablesCollection().findByName(name);
    // An unknown name gives null, so the caller uses its default.
    if (description == null) return null;
    HttpClientDynamicVariableValue value = description.getValue();
    if (value instanceof HttpClientDynamicVariableValue.SimpleValue simpleValue) return simpleValue.invoke();
    if (value instanceof HttpClientDynamicVariableValue.ProjectAwareValue projectAwareValue) return projectAwareValue.invoke(project);
    if (value instanceof HttpClientDynamicVariableValue.FunctionValue functionValue) {
      List<HttpClientDynamicVariableValue.ParameterValue> arguments = new ArrayList<>();
      if (parenthesis >= 0) {
        // The arguments run from the first "(" to the last ")". With no ")", lastIndexOf returns
        // -1 and Math.max keeps the range empty, so "uuid(" is called with no arguments.
        String argumentsText = expression.substring(parenthesis + 1, Math.max(parenthesis + 1, expression.lastIndexOf(')')));
        for (String argument : argumentsText.split(",")) {
          String text = argument.trim();
          // Empty pieces are skipped, so "(1,,2)" passes two arguments.
          if (text.isEmpty()) continue;
          arguments.add(parseArgument(text));
        }
      }
      HttpClientDynamicVariableValue.FunctionValue.Result result = functionValue.execute(
        new HttpClientDynamicVariableValue.FunctionValue.FunctionContext(myEnvironment, myInvalidVariablesAware, project), arguments);
      // Any result other than Success gives null.
      return result instanceof HttpClientDynamicVariableValue.FunctionValue.Result.Success success ? success.getResult() : null;
    }
    // Value kinds not handled above give null.
    return null;
  }

  private static @NotNull HttpClientDynamicVariableValue.ParameterValue parseArgument(@NotNull String text) {
    // Surrounding quotes are stripped; the length check keeps a lone quote mark from being cut,
    // and it ends up as a string itself.
    if (text.length() >= 2 && text.startsWith("\"") && text.endsWith("\"")) {
      return new HttpClientDynamicVariableValue.ParameterValue.Str(text.substring(1, text.length() - 1));
    }
    try {
      // Integer is tried before Float and Float before string: "5" becomes an Integer, "2.5" a
      // Float and "abc" a string. "3000000000" overflows int, so it becomes the Float 3.0E9.
      return new HttpClientDynamicVariableValue.ParameterValue.Integer(Integer.parseInt(text));
    }
    catch (NumberFormatException e) {
      try {
        return new HttpClientDynamicVariableValue.ParameterValue.Float(Float.parseFloat(text));
      }
      catch (NumberFormatException e2) {
        return new HttpClientDynamicVariableValue.ParameterValue.Str(text);
      }
    }
  }
}
