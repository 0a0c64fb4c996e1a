/*
 * Builds hover and quick-navigate text for TypeScript elements, preferring the TypeScript language
 * service's quick-info string and falling back to the JavaScript builder in the superclass.
 * getServiceResult blocks for up to TIMEOUT_MILLIS on the service, and the parser splits its text
 * into a qualified name, a remainder and a list of placeholders. The remainder is then either
 * returned as parsed text, reparsed as a dummy function to render a call signature, or parsed as a
 * type and rendered with the superclass's HTML highlighting before the placeholders are restored.
 * The overrides of getFunctionDefinition and appendTypeWithSeparatorForOwner query the service
 * again in jsDoc mode. The registry flag "typescript.show.own.type" appends the IDE's own
 * rendering after the service's.
 */
package com.intellij.lang.typescript.documentation;

import com.intellij.lang.javascript.documentation.JSDocBuilderSimpleInfo;
import com.intellij.lang.javascript.documentation.JSDocParameterInfoPrinter;
import com.intellij.lang.javascript.documentation.JSHtmlHighlightingUtil;
import com.intellij.lang.javascript.documentation.JavaScriptQuickNavigateBuilder;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSThisExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptThisType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeArgumentList;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptVariable;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.impl.JSPsiElementFactory;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.guard.TypeScriptTypeRelations;
import com.intellij.lang.javascript.service.JSLanguageServiceUtil;
import com.intellij.lang.typescript.compiler.languageService.protocol.commands.response.TypeScriptQuickInfoResponse;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfig;
import com.intellij.lang.typescript.tsconfig.TypeScriptConfigUtil;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.openapi.progress.ProcessCanceledException;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.registry.Registry;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.util.PsiUtilCore;
import com.intellij.util.containers.ContainerUtil;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Future;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class TypeScriptQuickNavigateBuilder extends JavaScriptQuickNavigateBuilder {
  /**
   * Upper bound, in milliseconds, on how long each getServiceResult call blocks the calling thread
   * on the language service future.
   */
  public static final int TIMEOUT_MILLIS = 500;

  @Override
  @Nullable
  @NlsSafe
  public String getQuickNavigateInfoForNavigationElement(@NotNull final PsiElement element, @NotNull PsiElement originalElement, boolean jsDoc) {
    // Kept outside the first branch so that the function-invocation branch below can reuse an
    // already fetched result instead of asking the service twice.
    String serviceResult = null;
    // On this path the service text, once parsed, is the whole answer; jsDoc requests and
    // this-expressions or this-types skip it.
    if (!isWhitelisted(originalElement) && !jsDoc) { //if element is whitelisted - try to build our own quick navigate
      // using jsDoc = true - TSService doc
      serviceResult = getServiceResult(originalElement);
      if (!StringUtil.isEmpty(serviceResult)) {
        String parsed = TypeScriptServiceQuickInfoParser.parseServiceText(element, serviceResult);
        // With the flag on, the IDE's own non-jsDoc rendering follows an "[ide]" marker, for
        // comparing the two results.
        if (Registry.is("typescript.show.own.type")) {
          parsed +=  "<br/>[ide]<br/>" + super.getQuickNavigateInfoForNavigationElement(element, originalElement, false);
        }
        return parsed;
      }
    }

    // Non-function elements, such as a variable holding a callable value, get a call-signature
    // rendering when the service remainder begins with "(". An empty result from the first branch
    // is not re-requested, because only null triggers a new request.
    if (element instanceof JSElement && !(element instanceof JSFunction)) {
      if (serviceResult == null) {
        serviceResult = getServiceResult(originalElement);
      }
      if (StringUtil.isNotEmpty(serviceResult)) {
        TypeScriptServiceQuickInfoParser.ParsedInfo info = TypeScriptServiceQuickInfoParser.parseServiceTextAsInfo(serviceResult);
        if (info != null && info.myRestPartWithPlaceHolders != null && info.myRestPartWithPlaceHolders.startsWith("(")) {
          // check if this is function invocation
          String invocationStr = createForFunctionInvocation((JSElement)element, originalElement, info);
          // A null here means one of the two reparses failed, so the superclass rendering is used
          // instead.
          if (invocationStr != null) {
            return invocationStr;
          }
        }
      }
    }

    // Reached for functions, for unparseable or non-call service text, and whenever the service
    // returns nothing within the timeout.
    return super.getQuickNavigateInfoForNavigationElement(element, originalElement, jsDoc);
  }

  /**
   * Reparses the service's qualified name as a call to get the displayed name and type arguments,
   * and reparses the remainder as a dummy function to get parameters and return type. It returns
   * null if either parse fails or the signature cannot be built.
   */
  private String createForFunctionInvocation(JSElement element, PsiElement originalElement, TypeScriptServiceQuickInfoParser.ParsedInfo info) {
    JSCallExpression callExpr = parseFunctionCall(info.myQName, originalElement);
    JSFunction restFunctionItem = parseFunctionText(info.myRestPartWithPlaceHolders, originalElement);
    if (callExpr != null && restFunctionItem != null) {
      String escapedNameWithGenerics = getFunctionNameGenericsHtml(callExpr);
      List<JSDocParameterInfoPrinter> parametersInfo = mapParametersToInfos(restFunctionItem);
      JSDocBuilderSimpleInfo returnInfo = mapReturnTypeToInfo(restFunctionItem);
      // The substitutor comes from the superclass and is passed only for the optional IDE
      // signature that is appended after the service one.
      CharSequence functionDef = getServiceFunctionDefinition(restFunctionItem,
                                                           escapedNameWithGenerics,
                                                           getTypeSubstitutor(element, originalElement),
                                                           parametersInfo,
                                                           returnInfo,
                                                           originalElement,
                                                           info);
      if (functionDef != null) {
        return functionDef.toString();
      } else {
        return null;
      }

    }
    return null;
  }

  private static JSCallExpression parseFunctionCall(@NotNull String qNameWithGenerics, @NotNull PsiElement originalElement) {
    // Appending "()" makes a name such as "foo<T>" parse as the call "foo<T>()", so its type
    // arguments become a child node; text that does not parse as a call yields null.
    final JSExpression expression = JSPsiElementFactory.createJSExpression(qNameWithGenerics+"()", originalElement);
    if (expression instanceof JSCallExpression) {
      return (JSCallExpression)expression;
    }
    return null;
  }

  protected String getFunctionNameGenericsHtml(@NotNull JSCallExpression callExpression) {
    // findChildOfType searches descendants depth-first, so for a qualified callee the outer
    // reference is found first and only its last name segment is shown. A missing reference or
    // type argument list contributes an empty string.
    JSReferenceExpression reference = PsiTreeUtil.findChildOfType(callExpression, JSReferenceExpression.class);
    String referenceName = reference != null ? reference.getReferenceName() : "";
    TypeScriptTypeArgumentList argumentList = PsiTreeUtil.findChildOfType(callExpression, TypeScriptTypeArgumentList.class);
    String genericArgs = argumentList != null ? argumentList.getText() : "";
    // Escaping is needed because type arguments contain angle brackets that would otherwise be
    // read as HTML tags.
    return StringUtil.escapeXmlEntities(referenceName + genericArgs);
  }

  @Override
  @NotNull
  protected String getFunctionNameWithHtml(@NotNull JSFunctionItem functionItem, @NotNull JSTypeSubstitutor substitutor) {
    // Adds the function's own type parameters after the superclass's name, escaped for the same
    // reason; no generics contribute nothing.
    String name = super.getFunctionNameWithHtml(functionItem, substitutor);
    String generics = getGenerics(functionItem, substitutor);
    return name + StringUtil.escapeXmlEntities(StringUtil.notNullize(generics));
  }

  @Nullable
  public static String getServiceResult(@NotNull PsiElement originalElement) {
    Future<TypeScriptQuickInfoResponse> future = TypeScriptServiceQuickInfoParser.requestServiceQuickInfo(originalElement);
    TypeScriptQuickInfoResponse response = JSLanguageServiceUtil.awaitFuture(future, TIMEOUT_MILLIS);
    // A null response, including one that did not arrive in time, yields null, which every caller
    // treats as "no service data".
    return response != null ? response.displayString : null;
  }

  private static boolean isWhitelisted(@NotNull final PsiElement originalElement) {
    // These elements never take the direct service-text path, so their text is always composed by
    // this builder.
    return originalElement instanceof JSThisExpression || originalElement instanceof TypeScriptThisType;
  }

  @NotNull
  @Override
  public CharSequence getFunctionDefinition(@NotNull final JSFunctionItem functionItem,
                                            @NotNull String escapedName,
                                            @NotNull JSTypeSubstitutor substitutor,
                                            @NotNull Collection<JSDocParameterInfoPrinter> parameters,
                                            @NotNull JSDocBuilderSimpleInfo returnInfo,
                                            @NotNull PsiElement originalElement,
                                            boolean jsDoc) {
    // In jsDoc mode the service signature is rendered with IDE highlighting; a null result, such
    // as no service info or unparseable text, falls back to the superclass.
    if (jsDoc) {
      // render data from service
      TypeScriptServiceQuickInfoParser.ParsedInfo info = getParsedServiceInfo(originalElement);
      CharSequence highlighting = getServiceFunctionDefinition(functionItem, escapedName, substitutor, parameters, returnInfo, originalElement, info);
      if (highlighting != null) {
        return highlighting;
      }
    }
    CharSequence functionDefinition =
      super.getFunctionDefinition(functionItem, escapedName, substitutor, parameters, returnInfo, originalElement, jsDoc);
    return functionDefinition;
  }

  @Nullable
  private CharSequence getServiceFunctionDefinition(@NotNull JSFunctionItem functionItem,
                                                    @NotNull String escapedName,
                                                    @NotNull JSTypeSubstitutor substitutor,
                                                    @NotNull Collection<JSDocParameterInfoPrinter> parameters,
                                                    @NotNull JSDocBuilderSimpleInfo returnInfo,
                                                    @NotNull PsiElement originalElement,
                                                    @Nullable TypeScriptServiceQuickInfoParser.ParsedInfo info) {
    if (info == null) {
      return null;
    }

    // A leading "?" from an optional member is dropped so that "?(x: number): void" is still
    // treated as a call signature.
    String rest = StringUtil.trimStart(info.myRestPartWithPlaceHolders, "?");
    final String rawNewName = info.myQName;
    if (!rest.startsWith("(")) {
      // Getters come back from the service as ": Type", so that type becomes the return info and
      // the parameter list is left empty.
      if (rest.startsWith(":") && functionItem.isGetProperty()) {
        JSType type = JSHtmlHighlightingUtil.parseType(StringUtil.trimStart(rest, ":").trim(), functionItem);
        if (type != null) {
          JSDocBuilderSimpleInfo newReturnInfo = new JSDocBuilderSimpleInfo();
          newReturnInfo.setJSType(type);
          return buildForFunctionFromService(functionItem, escapedName, substitutor, parameters, returnInfo, originalElement, info, rawNewName, ContainerUtil.emptyList(),
                                             newReturnInfo);
        }
      }
      return null;
    }
    // The function item is the parse context here, whereas the invocation path uses the original
    // element.
    final JSFunction parsedFunction = parseFunctionText(rest, functionItem);

    if (parsedFunction != null) {
      final List<JSDocParameterInfoPrinter> newParameters = mapParametersToInfos(parsedFunction);
      final JSDocBuilderSimpleInfo newReturnInfo = mapReturnTypeToInfo(parsedFunction);
      return buildForFunctionFromService(functionItem, escapedName, substitutor, parameters, returnInfo, originalElement, info, rawNewName, newParameters,
                                         newReturnInfo);
    }
    return null;
  }

  @NotNull
  private CharSequence buildForFunctionFromService(@NotNull JSFunctionItem functionItem, @NotNull String escapedName,
                                                   @NotNull JSTypeSubstitutor substitutor, @NotNull Collection<JSDocParameterInfoPrinter> parameters,
                                                   @NotNull JSDocBuilderSimpleInfo returnInfo,
                                                   @NotNull PsiElement originalElement,
                                                   @NotNull TypeScriptServiceQuickInfoParser.ParsedInfo info, String rawNewName,
                                                   List<JSDocParameterInfoPrinter> newParameters, JSDocBuilderSimpleInfo newReturnInfo) {
    // The superclass renders the service name and types with an empty substitutor and jsDoc set to
    // true. Placeholder tokens in the resulting HTML are then swapped back to their recorded text.
    CharSequence highlighting =
      restoreHolders(info, super.getFunctionDefinition(functionItem, StringUtil.escapeXmlEntities(rawNewName), JSTypeSubstitutor.EMPTY, newParameters, newReturnInfo,
                                                       originalElement, true));

    // A non-null result means the flag is on and the IDE signature was appended; otherwise the
    // service rendering alone is returned.
    CharSequence ownSignature = appendOwnSignature(functionItem, escapedName, substitutor, parameters, returnInfo, originalElement, highlighting);
    if (ownSignature != null) {
      return ownSignature;
    }

    return highlighting;
  }

  @Nullable
  private CharSequence appendOwnSignature(@NotNull JSFunctionItem functionItem,
                                          @NotNull String escapedName,
                                          @NotNull JSTypeSubstitutor substitutor,
                                          @NotNull Collection<JSDocParameterInfoPrinter> parameters,
                                          @NotNull JSDocBuilderSimpleInfo returnInfo,
                                          @NotNull PsiElement originalElement,
                                          CharSequence highlighting) {
    if (Registry.is("typescript.show.own.type")) {
      CharSequence ownSignature = super.getFunctionDefinition(functionItem, escapedName, substitutor, parameters, returnInfo, originalElement, true);
      // Uses a newline separator, whereas the navigation path uses "<br/>" around the same "[ide]"
      // marker.
      return highlighting + "\n[ide]\n" + ownSignature;
    }
    return null;
  }

  @NotNull
  private static CharSequence restoreHolders(@NotNull TypeScriptServiceQuickInfoParser.ParsedInfo info, @NotNull CharSequence highlighting) {
    // Each placeholder's restoreText is applied in list order to the text produced by the previous
    // one.
    if (!info.myPlaceholders.isEmpty()) {
      for (JSHtmlHighlightingUtil.TextPlaceholder placeholder : info.myPlaceholders) {
        highlighting = placeholder.restoreText(highlighting);
      }
    }
    return highlighting;
  }

  @Nullable
  private static JSFunction parseFunctionText(@NotNull String text, @NotNull PsiElement originalElement) {
    try {
      // For example, "(a: number): string" becomes "function test(a: number): string {}", which
      // parses as a function expression. The wrapper adds 13 + 3 characters, so an accepted result
      // must be exactly 16 characters longer than the text.
      String prefix = "function test";
      String suffix = " {}";
      final JSExpression candidate = JSPsiElementFactory.createJSExpression(prefix + text + suffix, originalElement);
      // accept only a clean parse that covers exactly the given text
      if (!PsiUtilCore.hasErrorElementChild(candidate) && candidate instanceof JSFunction && candidate.getTextLength() == prefix.length() + suffix.length() + text.length()) {
        return (JSFunction)candidate;
      }
    }
    catch (ProcessCanceledException pce) {
      throw pce;
    }
    catch (Exception ex) {
      Logger.getInstance(TypeScriptQuickNavigateBuilder.class).warn(ex);
    }
    return null;
  }

  @Override
  protected JSType appendOptionality(@NotNull JSElement variableOrField,
                                     @Nullable JSType declaredType,
                                     @Nullable JSType narrowedType,
                                     @NotNull StringBuilder builder,
                                     @NotNull PsiElement originalElement) {
    // for variables or fields:
    // with strict mode on we just use current type
    final TypeScriptConfig config = TypeScriptConfigUtil.getConfigForPsiFile(originalElement.getContainingFile());
    // With strictNullChecks the narrowed type already states its own nullability, so it is
    // returned unchanged and nothing is written to the builder. A union with undefined, or a
    // missing config, falls through to the superclass handling.
    if (config != null && config.strictNullChecks() && narrowedType != null && !TypeScriptTypeRelations.isUnionWithUndefinedType(narrowedType)) {
      return narrowedType;
    }
    return super.appendOptionality(variableOrField, declaredType, narrowedType, builder, originalElement);
  }

  @Override
  protected void appendTypeWithSeparatorForOwner(@NotNull JSElement typeOwner,
                                                 @Nullable JSType toUse,
                                                 @NotNull JSTypeSubstitutor substitutor,
                                                 @NotNull StringBuilder builder,
                                                 @NotNull PsiElement originalElement,
                                                 boolean jsDoc) {
    // Non-jsDoc output always uses the IDE type; jsDoc output tries the service type first and
    // uses the IDE type only when appendServiceType returns false.
    if (!jsDoc) {
      super.appendTypeWithSeparatorForOwner(typeOwner, toUse, substitutor, builder, originalElement, false);
    }
    else if (!appendServiceType(typeOwner, toUse, substitutor, builder, originalElement)) {
      super.appendTypeWithSeparatorForOwner(typeOwner, toUse, substitutor, builder, originalElement, true);
    }
  }

  private boolean appendServiceType(@NotNull JSElement typeOwner,
                                    @Nullable JSType toUse,
                                    @NotNull JSTypeSubstitutor substitutor,
                                    @NotNull StringBuilder builder,
                                    @NotNull PsiElement originalElement) {
    // Each call issues its own service request, so this can block for up to TIMEOUT_MILLIS again.
    TypeScriptServiceQuickInfoParser.ParsedInfo info = getParsedServiceInfo(originalElement);
    if (info == null) {
      return false;
    }
    try {
      String part = info.myRestPartWithPlaceHolders;
      // Only type annotations are handled; for example "?: string" takes substring(2) and gives
      // "string", while any other remainder falls back to the IDE type.
      if (!part.startsWith(":") && !part.startsWith("?:")) {
        return false;
      }
      final String serviceTypeText = part.substring(part.startsWith(":") ? 1 : 2).trim();
      final JSType parsedServiceType = JSHtmlHighlightingUtil.parseType(serviceTypeText, originalElement);
      if (parsedServiceType != null) {
        CharSequence highlighting =
          restoreHolders(info, JSHtmlHighlightingUtil.getTypeWithLinksHtmlHighlighting(parsedServiceType, originalElement, false));
        if (Registry.is("typescript.show.own.type")) {
          // With the flag on, the service type is followed by a grey "[ide type]" label and then
          // the superclass's own type, all in the same builder.
          appendType(originalElement, highlighting.toString(), builder);
          builder.append("\n<span style='color:grey;'>[ide type]</span>");
          super.appendTypeWithSeparatorForOwner(typeOwner, toUse, substitutor, builder, originalElement, true);
        } else {
          appendType(originalElement, highlighting.toString(), builder);
        }
      }
      else {
        // A type that does not parse is written as the escaped raw remainder with placeholders
        // restored. It still counts as handled, so the superclass type is not added.
        builder.append(restoreHolders(info, StringUtil.escapeXmlEntities(part)));
      }
      return true;
    }
    catch (ProcessCanceledException pce) {
      // Cancellation is rethrown, while other failures are logged and reported as not handled so
      // that the caller falls back to the IDE type.
      throw pce;
    }
    catch (Exception ex) {
      Logger.getInstance(TypeScriptQuickNavigateBuilder.class).warn(ex);
    }
    return false;
  }

  @Nullable
  private static TypeScriptServiceQuickInfoParser.ParsedInfo getParsedServiceInfo(@NotNull PsiElement originalElement) {
    String serviceResult = getServiceResult(originalElement);
    // Null service text gives null info, and so does any text the parser rejects.
    return serviceResult == null ? null : TypeScriptServiceQuickInfoParser.parseServiceTextAsInfo(serviceResult);
  }

  @Override
  protected void appendVariableInitializer(@NotNull JSVariable variable, @NotNull final StringBuilder result) {
    // initializers of TypeScript consts are not shown
    if (variable instanceof TypeScriptVariable && variable.isConst()) return;
    // Only a literal or reference initializer is shown; when there is none, nothing is appended to
    // the result.
    final String text = variable.getLiteralOrReferenceInitializerText();
    if (text != null) {
      super.appendVariableInitializer(variable, result);
    }
  }

  @Override
  protected void appendClassExtendsAndImplements(@NotNull JSClass jsClass,
                                                 @NotNull PsiElement originalElement,
                                                 @NotNull String packageNameOrEmptyString,
                                                 @NotNull StringBuilder result) {
    // Delegates unchanged, so TypeScript classes get the superclass's extends and implements
    // rendering.
    super.appendClassExtendsAndImplements(jsClass, originalElement, packageNameOrEmptyString, result);
  }
}
