/*
 * Renders the HTML documentation for a function from a JSDocMethodInfoBuilder. The output has a
 * definition block with the highlighted signature and a body with parameters, returns, throws and
 * fires sections. For TypeScript functions it also adds links to overload signatures, capped by
 * OVERLOADS_LIMIT, with a note counting the rest. The constructor fills the builder's return type
 * from the function when the doc gave none. Parameter and return types are written as text only
 * when no definition block shows them.
 */
package com.intellij.lang.javascript.documentation;

import com.intellij.codeInsight.CodeInsightBundle;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.impl.JSFunctionImpl;
import com.intellij.lang.javascript.psi.impl.JSPsiImplUtils;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class JSDocMethodInfoPrinter extends JSDocSymbolInfoPrinter<JSDocMethodInfoBuilder> {
  /**
   * Caps how many other overloads are linked: the list holds the current function plus at most
   * this many others, so at most six entries.
   */
  public static final int OVERLOADS_LIMIT = 5;
  private final @NotNull JSFunctionItem myFunctionItem;

  public JSDocMethodInfoPrinter(@NotNull JSDocMethodInfoBuilder builder,
                                @NotNull JSFunctionItem functionItem,
                                PsiElement element,
                                PsiElement _contextElement) {
    super(builder, element, _contextElement, false);
    myFunctionItem = functionItem;
    // Mutates the shared builder: the function's return type is computed only when the doc left it
    // empty, so a doc-supplied type wins.
    if (builder.returnInfo.type == null) {
      builder.returnInfo.type = JSFunctionImpl.getReturnTypeInContext(functionItem, null);
    }
  }

  @Override
  public void appendDoc(@NotNull StringBuilder builder, @NotNull JSDocumentationProvider provider) {
    super.appendDoc(builder, provider);
    // Overload links are shown only for TypeScript functions, after the common documentation.
    if (!DialectDetector.isTypeScript(myFunctionItem)) return;
    Collection<? extends JSFunctionItem> signatures = provider.getOverloads(myFunctionItem);
    if (signatures.size() > 1) {
      List<PsiElement> results = new ArrayList<>();
      results.add(myFunctionItem);
      for (JSFunctionItem signature : signatures) {
        // Compared by identity, because the current function was already added first.
        if (signature == myFunctionItem) continue;
        results.add(signature);
        // The size is checked after adding, so the loop stops once the list reaches six: the
        // current function plus five others.
        if (results.size() > OVERLOADS_LIMIT) break;
      }

      JSDocumentationProvider.LinkedDocCollector collector =
        provider.new LinkedDocCollector(contextElement, new Pair<PsiElement, String>(myFunctionItem, ""), results);

      builder.append("<div class='content'>");
      builder.append("<p>");
      builder.append(collector.getLinks());

      // With 9 signatures and 6 linked, count is 3 and the plural message is used; with 7
      // signatures, count is 1 and the singular message is used.
      if (results.size() != signatures.size()) {
        int count = signatures.size() - results.size();
        String overloadsText =
          JavaScriptBundle.message(count == 1 ? "js.documentation.more.overload" : "js.documentation.more.overloads", count);
        builder.append(", <br> ").append(overloadsText);
      }
      builder.append("</div>");
    }
  }

  @Override
  protected void appendDefinitionDoc(@NotNull StringBuilder builder, @NotNull JSDocumentationProvider provider) {
    builder.append("<div class='definition'><pre>");

    StringBuilder options = new StringBuilder();
    addJSDocVisibilityAndAccess(myBuilder, options);
    // The visibility and access line is emitted only when something was written, followed by a
    // line break.
    if (!options.isEmpty()) {
      builder.append(options).append("<br>");
    }

    // Pairs each declared parameter with its doc info by name; the map lookup can yield null when
    // the doc has no entry for that name.
    final Collection<JSDocParameterInfoPrinter> parameterInfos = ContainerUtil.map(
      myFunctionItem.getParameters(),
      it -> new JSDocParameterInfoPrinter(it, myBuilder.parameterInfoMap.get(it.getName()))
    );

    JSQuickNavigateBuilder quickNavigateBuilder = provider.getQuickNavigateBuilder();
    builder.append(quickNavigateBuilder.getFunctionDefinitionWithHighlighting(myFunctionItem,
                                                                              parameterInfos,
                                                                              myBuilder.returnInfo,
                                                                              ObjectUtils.coalesce(contextElement, myElement),
                                                                              true));
    builder.append("</pre></div>");
  }

  @Override
  protected void appendBodyDoc(@NotNull StringBuilder result, boolean hasDefinition) {

    // Sections are emitted in the order parameters, returns, throws, fires.
    appendParameters(result, hasDefinition);
    appendReturns(result, hasDefinition);

    appendNamedSectionAndElements(myBuilder.throwsInfos, CodeInsightBundle.message("javadoc.throws"), result);
    appendNamedSectionAndElements(myBuilder.firesInfos, JavaScriptBundle.message("js.documentation.fires"), result);
  }

  public void appendReturns(@NotNull StringBuilder result, boolean hasDefinition) {
    final boolean jsDocReturnExists = hasJSDocReturnType();
    // Shown when there is a return description, or when no definition block is shown and the type
    // came from JSDoc, since the type would otherwise appear nowhere.
    if (myBuilder.returnInfo.hasDescription() || (!hasDefinition && jsDocReturnExists)) {
      startNamedSection(CodeInsightBundle.message("javadoc.returns"), result);

      result.append("<td valign='top'>");
      String description = myBuilder.returnInfo.getFinalDescription();
      if (!hasDefinition && jsDocReturnExists) {
        final CharSequence returnTypeText = myBuilder.returnInfo.getTypeString(myElement);
        // For type number and description "the count", the text becomes "number - the count"; with
        // an empty description it is just "number".
        description = returnTypeText + (!description.isEmpty() ? " - " + description : "");
      }
      addDescription(description, result);
      result.append("</td>");
    }
  }

  private boolean hasJSDocReturnType() {
    if (!myBuilder.returnInfo.hasType()) return false;
    // For items that are not a JSFunction, any type present on the return info counts as a JSDoc
    // return type.
    if (myFunctionItem instanceof JSFunction function) {
      // a declared return type without a type element in the code comes from the doc comment
      return function.hasExplicitlyDeclaredReturnType() && function.getReturnTypeElement() == null;
    }
    return true;
  }

  public void appendParameters(@NotNull StringBuilder result, boolean hasDefinition) {
    if (myBuilder.parameterInfoMap.isEmpty()) {
      return;
    }
    boolean hasParamDoc = false;
    // Built in a separate buffer and appended only if at least one parameter produced output, so
    // an empty section header never reaches the result.
    StringBuilder parametersBuilder = new StringBuilder();
    startNamedSection(CodeInsightBundle.message("javadoc.parameters"), parametersBuilder);

    parametersBuilder.append("<td valign='top'>");
    for (Map.Entry<String, JSDocParameterInfoBuilder> parameterInfoEntry : myBuilder.parameterInfoMap.entrySet()) {
      JSDocParameterInfoBuilder parameterInfo = parameterInfoEntry.getValue();
      String name = parameterInfoEntry.getKey();
      // A null doc name skips the lookup and yields a null parameter item.
      JSParameterItem parameterItem = name != null ? JSPsiImplUtils.findParameterByName(myFunctionItem, name) : null;
      JSDocParameterInfoPrinter printer = new JSDocParameterInfoPrinter(parameterItem, parameterInfo);
      String description = printer.getDescriptionMergedWithConfigOptions();
      if (parameterInfo.defaultValue != null) {
        description += buildCurrentOrDefaultValue(parameterInfo.defaultValue, false, true, null, false);
      }

      // Type text is taken only when the doc gives a type and the code has no type element for the
      // parameter, so a type written in code is not repeated.
      CharSequence typeString = parameterInfo.hasType() && !printer.hasTypeElement()
                                ? parameterInfo.getTypeString(myElement)
                                : null;

      // A parameter is dropped when it has no description and either the definition already shows
      // types or there is no type text to show.
      if (description.isEmpty() && (hasDefinition || typeString == null)) {
        continue;
      }

      hasParamDoc = true;
      parametersBuilder.append("<p>");
      if (!hasDefinition && typeString != null) {
        // For name x and type string, the label becomes "x: string"; with a null name, the label
        // is the type text alone.
        name = name != null ? name + ": " + typeString : typeString.toString();
      }
      appendSingleNamedDescriptionSection(name, description, parametersBuilder);
    }
    parametersBuilder.append("</td>");
    if (hasParamDoc) {
      result.append(parametersBuilder);
    }
  }

  public static void appendNamedSectionAndElements(@NotNull Collection<? extends JSDocBuilderSimpleInfo> infos,
                                                   @NotNull String sectionName,
                                                   @NotNull StringBuilder builder) {
    // An empty collection writes nothing, not even the section header.
    if (infos.isEmpty()) return;
    startNamedSection(sectionName, builder);

    builder.append("<td valign='top'>");
    for (JSDocBuilderSimpleInfo subInfo : infos) {
      builder.append("<p>");
      // A typed entry uses its type text, resolved without a context element, as the label beside
      // the description; an untyped entry writes only the description.
      if (subInfo.hasType()) {
        appendSingleNamedDescriptionSection(subInfo.getTypeString(null), subInfo.getFinalDescription(), builder);
      }
      else {
        builder.append(subInfo.getFinalDescription());
      }
    }
    builder.append("</td>");
  }
}
