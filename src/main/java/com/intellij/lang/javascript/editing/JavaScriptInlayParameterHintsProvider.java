/*
 * Computes inline parameter-name hints for JavaScript and TypeScript call-like expressions, and
 * the method info used to match calls against a blacklist of name patterns. getHintInfo and
 * getParameterHints both find the called function through resolveSuitableOverload, which tries the
 * signature chooser first, then class resolution for `new`, then an implicit function built from
 * the callee expression. getParameterHints pairs each argument with a parameter, with rest tuples
 * expanded, and asks shouldInlineParameterName and createInlayInfo whether and how to show a hint.
 * The three options are read on every call, and subclasses can swap the all-args and
 * tagged-template options or skip argument positions.
 */
package com.intellij.lang.javascript.editing;

import com.intellij.codeInsight.hints.HintInfo;
import com.intellij.codeInsight.hints.InlayInfo;
import com.intellij.codeInsight.hints.InlayParameterHintsProvider;
import com.intellij.codeInsight.hints.Option;
import com.intellij.javascript.JSParameterInfoHandler;
import com.intellij.lang.ASTNode;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.ecmascript6.TypeScriptSignatureChooser;
import com.intellij.lang.javascript.hints.JSCodeVisionLocations;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSArrayLiteralExpression;
import com.intellij.lang.javascript.psi.JSBinaryExpression;
import com.intellij.lang.javascript.psi.JSCallLikeExpression;
import com.intellij.lang.javascript.psi.JSConditionalExpression;
import com.intellij.lang.javascript.psi.JSDestructuringParameter;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFunctionExpression;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSLiteralExpression;
import com.intellij.lang.javascript.psi.JSObjectLiteralExpression;
import com.intellij.lang.javascript.psi.JSParameter;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSParameterTypeDecorator;
import com.intellij.lang.javascript.psi.JSPipeExpression;
import com.intellij.lang.javascript.psi.JSPrefixExpression;
import com.intellij.lang.javascript.psi.JSReferenceExpression;
import com.intellij.lang.javascript.psi.JSSpreadExpression;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.ES6TaggedTemplateExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptFunctionType;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementImpl;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitElementStructureImpl;
import com.intellij.lang.javascript.psi.stubs.impl.JSImplicitFunctionImpl;
import com.intellij.lang.javascript.psi.types.JSRestTypeImpl;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.JSTypeSubstitutor;
import com.intellij.lang.javascript.psi.types.TypeScriptJSFunctionTypeImpl;
import com.intellij.lang.typescript.resolve.TypeScriptGenericTypesEvaluator;
import com.intellij.openapi.keymap.KeymapUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.containers.ContainerUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JavaScriptInlayParameterHintsProvider implements InlayParameterHintsProvider {

  /**
   * Off by default; when on, shouldInlineParameterName accepts every valid parameter, whatever
   * kind of expression the argument is.
   */
  public static final Option NAMES_FOR_ALL_ARGS =
    new Option("js.only.show.names.for.all.args", JavaScriptBundle.messagePointer("js.param.hints.show.names.for.all.args"), false);

  /**
   * When off, isSuitableCallExpression rejects tagged template expressions, so neither resolution
   * path produces hints for them.
   */
  public static final Option NAMES_FOR_TAGGED_TEMPLATES =
    new Option("js.only.show.names.for.tagged", JavaScriptBundle.messagePointer("js.param.hints.show.names.for.tagged"), true);

  /**
   * When off, pipe expressions are rejected like tagged templates; when on, pipes get a hint for
   * every valid parameter, not only for literal-like arguments.
   */
  public static final Option NAMES_FOR_PIPES =
    new Option("js.only.show.names.for.pipes", JavaScriptBundle.messagePointer("js.param.hints.show.names.for.pipes"), true);

  /**
   * A parameter with exactly this name is treated as meaningless by isValidParameter and never
   * gets a hint.
   */
  private static final String SKIP_PARAMETER = "_";

  /**
   * Default patterns handed to the platform through getDefaultBlackList; calls whose method info
   * from getHintInfo matches an entry are not hinted.
   */
  private static final Set<String> DEFAULT_BLACKLIST = Set.of(
    // parameter lists similar to "(from: number, to: number)"
    "(begin*, end*)",
    "(start*, end*)",
    "(first*, last*)",
    "(first*, second*)",
    "(from*, to*)",
    "(min*, max*)",
    "(key, value)",
    "(format, arg*)",
    "(message)",
    "(message, error)",
    // Array methods
    "Array.*(callbackfn, *)",
    "Array.*(callbackfn)",
    "Array.*(predicate, *)",
    "Array.*(predicate)",
    // e.g. require('fs')
    "require(*)",
    // Error exceptions
    "Error(*)",
    // literally means set/add/push something in collection
    "*.set*(*)",
    "*.add(*)",
    "*.push(*)",
    "*.concat(*)",
    // TOO typical
    "*.join(*)",
    "*.forEach(*)",
    "*.map(*)",
    "*.map(*, *)",
    "*.reduce(*, *)",
    "*.set(*,*)",
    "*.filter(*)",
    "*.get(*)",
    "*.create(*)",
    // Console logging methods
    "*.log(*)",
    "*.log(*, *)",
    "*.error(*)",
    "*.error(*, *)",
    "*.debug(*)",
    "*.debug(*, *)",
    // Append methods
    "*.append(*)",
    // String methods
    "*.charAt(*)",
    "*.charCodeAt(*)",
    "*.codePointAt(*)",
    "*.indexOf(*, *)",
    "*.includes(*, *)",
    "*.padStart(*, *)",
    "*.padEnd(*, *)",
    "*.lastIndexOf(*, *)",
    "*.contains(*)",
    "*.startsWith(*)",
    "*.startsWith(*, *)",
    "*.endsWith(*)",
    "*.endsWith(*, *)",
    // Promise
    "Promise.then(*, *)",
    "Promise.catch(*)",
    // DOM methods
    "getElementById(*)",
    "getElementsByTagName(*)",
    "Document.write(*)",
    "Document.writeln(*)"
  );

  /**
   * Builds the name and parameter list that blacklist patterns are matched against, so it must
   * resolve the same overload and expand rest tuples the same way getParameterHints does.
   */
  @Override
  public @Nullable HintInfo getHintInfo(@NotNull PsiElement element) {
    JSCallLikeExpression callExpression = ObjectUtils.tryCast(element, JSCallLikeExpression.class);
    if (callExpression == null) return null;

    // Files whose content is not accepted get neither hint info nor hints, keeping both entry
    // points consistent.
    if (!JSCodeVisionLocations.INSTANCE.acceptsFileContent(callExpression.getContainingFile())) return null;

    final JSFunctionItem function = resolveSuitableOverload(callExpression);
    if (function == null) return null;

    final JSParameterItem[] parameters = function.getParameters();
    if (parameters.length == 0) return null;

    // Rest parameters typed as tuples are split into separate named entries, so the matched names
    // line up with the hint labels shown at the call site.
    List<JSParameterTypeDecorator> decorators = TypeScriptJSFunctionTypeImpl.expandRestTupleTypes(parameters, -1);
    List<String> parameterNames = ContainerUtil.map(decorators, it -> it.getName());
    final String qName = function.getQualifiedName();
    if (qName != null) {
      return new HintInfo.MethodInfo(qName, parameterNames);
    }
    else if (function instanceof TypeScriptCallSignature || function instanceof TypeScriptFunctionType) {
      final JSExpression expression = callExpression.getMethodExpression();
      if (expression instanceof JSReferenceExpression) {
        final String name = ((JSReferenceExpression)expression).getReferenceName();
        if (name != null) {
          return new HintInfo.MethodInfo(name, parameterNames);
        }
      }
    }
    return null;
  }

  @Override
  public @NotNull List<Option> getSupportedOptions() {
    return Arrays.asList(getShowNameForAllArgsOption(), getShowNameForTaggedOption(), NAMES_FOR_PIPES);
  }

  /**
   * Protected hooks so a subclass can substitute its own option instance; every read of the
   * setting in this class goes through the hook.
   */
  protected Option getShowNameForAllArgsOption() {
    return NAMES_FOR_ALL_ARGS;
  }

  protected Option getShowNameForTaggedOption() {
    return NAMES_FOR_TAGGED_TEMPLATES;
  }

  /**
   * Shared by resolveFunctions and the fallback path of resolveSuitableOverload, so a disabled
   * expression kind is rejected on both routes.
   */
  @Contract("null -> false")
  protected boolean isSuitableCallExpression(@Nullable JSCallLikeExpression expression) {
    if (expression == null) return false;
    boolean showForTagged = getShowNameForTaggedOption().get();
    if (!showForTagged && expression instanceof ES6TaggedTemplateExpression) return false;
    if (!NAMES_FOR_PIPES.get() && expression instanceof JSPipeExpression) return false;
    return true;
  }

  /**
   * An empty list makes resolveSuitableOverload fall through to its own checks instead of failing.
   */
  private List<? extends JSFunctionItem> resolveFunctions(@Nullable JSCallLikeExpression callLikeExpression) {
    if (!isSuitableCallExpression(callLikeExpression)) {
      return ContainerUtil.emptyList();
    }
    return TypeScriptSignatureChooser.resolveFunctions(callLikeExpression);
  }

  /**
   * Resolution order: a single resolved function wins outright, several candidates go to the
   * overload chooser, and only when that gives nothing are the `new` and implicit-function
   * fallbacks tried.
   */
  private @Nullable JSFunctionItem resolveSuitableOverload(@NotNull JSCallLikeExpression callExpression) {
    final List<? extends JSFunctionItem> functions = resolveFunctions(callExpression);
    if (!functions.isEmpty()) {
      if (functions.size() == 1) {
        return functions.get(0);
      }
      final JSFunctionItem functionItem = TypeScriptSignatureChooser.resolveOverloads(callExpression, functions);
      if (functionItem != null) {
        return functionItem;
      }
    }
    // Repeated because the empty list above can also mean nothing resolved; without this check the
    // fallbacks would still hint disabled tagged templates or pipes.
    if (!isSuitableCallExpression(callExpression)) return null;

    // A `new` on a class with no resolved function yields a synthetic function with no parameters,
    // so getParameterHints returns empty rather than using the implicit-function fallback.
    if (callExpression.isNewExpression()) {
      final JSExpression methodExpression = callExpression.getMethodExpression();
      if (methodExpression instanceof JSReferenceExpression) {
        final PsiElement resolved = ((JSReferenceExpression)methodExpression).resolve();
        if (resolved instanceof JSFunctionItem) {
          return (JSFunctionItem)resolved;
        }
        else if (resolved instanceof JSClass) {
          String className = ((JSClass)resolved).getName();
          if (className == null) {
            // Unnamed classes still need a non-null name to build the synthetic element.
            className = "<anonymous>";
          }
          return new JSImplicitFunctionImpl(new JSImplicitElementStructureImpl(new JSImplicitElementImpl.Builder(className, null)),
                                            JSParameterItem.EMPTY_ARRAY, null);
        }
      }
    }

    // Last resort; may return null, which both callers treat as no hints.
    return JSParameterInfoHandler.getImplicitFunction(callExpression.getMethodExpression());
  }

  /**
   * Produces one hint per qualifying argument, in argument order, stopping early at a spread, at
   * an argument with no parameter to map to, or when createInlayInfo declines a rest position.
   */
  @Override
  public @NotNull List<InlayInfo> getParameterHints(@NotNull PsiElement element) {
    final JSCallLikeExpression callExpression = ObjectUtils.tryCast(element, JSCallLikeExpression.class);
    if (callExpression == null) return ContainerUtil.emptyList();

    if (!JSCodeVisionLocations.INSTANCE.acceptsFileContent(element.getContainingFile())) return ContainerUtil.emptyList();

    final JSFunctionItem functionItem = resolveSuitableOverload(callExpression);
    if (functionItem == null) return ContainerUtil.emptyList();

    final JSParameterItem[] constructParameters = functionItem.getParameters();
    if (constructParameters.length == 0) {
      return ContainerUtil.emptyList();
    }

    final JSExpression methodExpression = callExpression.getMethodExpression();
    if (methodExpression == null) {
      return Collections.emptyList();
    }

    // Generic type arguments from the call site are substituted into the signature, so rest
    // parameter types seen by createInlayInfo are the instantiated ones.
    final JSTypeSubstitutor substitutor = TypeScriptGenericTypesEvaluator.getInstance().getTypeSubstitutorForMember(functionItem, methodExpression);
    final JSFunctionType mappedFunctionType = JSParameterInfoHandler.mapToFunction(functionItem, substitutor);

    // Argument i is paired with parameter i + paramShift; for example, with a shift of 1,
    // arguments[0] is labelled with the second parameter.
    final int paramShift = callExpression.getFirstArgumentIndex();
    final JSExpression[] arguments = callExpression.getArguments();
    List<JSParameterTypeDecorator> decorators = TypeScriptJSFunctionTypeImpl.expandRestTupleTypes(mappedFunctionType.getParameters(), -1);

    // The bound covers the longer of the two lists, but the loop also stops at the first missing
    // argument, so it never goes past the last argument.
    final int toStop = Math.max(arguments.length, decorators.size() - paramShift);
    final List<InlayInfo> hints = new ArrayList<>(toStop);

    // Remembered so that arguments beyond the end of the parameter list keep mapping to the last
    // rest parameter seen.
    JSParameterItem previousRestParameter = null;
    final boolean isPipe = callExpression instanceof JSPipeExpression;
    boolean hadSpreads = false;
    // The iteration that meets a spread still runs, but no later argument is hinted, because after
    // a spread the positions no longer match parameters.
    for (int i = 0; i < toStop && !hadSpreads; i++) {
      // Subclass hook; a skipped index still counts toward the parameter position of later
      // arguments.
      if (skipIndex(i, callExpression)) {
        continue;
      }
      final JSExpression argument = i < arguments.length ? arguments[i] : null;
      if (argument == null) {
        break;
      }

      if (argument instanceof JSSpreadExpression) {
        hadSpreads = true;
      }

      JSParameterItem parameter = i + paramShift < decorators.size() ? decorators.get(i + paramShift) : null;
      boolean inRest = false;
      if (parameter != null && parameter.isRest()) {
        previousRestParameter = parameter;
        inRest = toStop + paramShift >= decorators.size();
      }
      // Past the end of the parameter list: reuse the rest parameter and treat the argument as
      // part of it; without one, hinting stops.
      if (parameter == null) {
        parameter = previousRestParameter;
        inRest = true;
      }
      if (parameter == null) break;

      // `&&` binds tighter than `||`: in a pipe any valid parameter is hinted, otherwise the
      // argument-kind heuristic decides.
      if (isPipe && isValidParameter(parameter) ||
          shouldInlineParameterName(argument, parameter, getShowNameForAllArgsOption().get())) {
        // restIndex is the position relative to the last parameter slot; with parameters (a,
        // ...rest) and shift 0, arguments 1, 2, 3 get restIndex 0, 1, 2.
        final InlayInfo info = createInlayInfo(argument, parameter, i + paramShift - decorators.size() + 1, inRest);
        // A declined rest position ends hinting, since every later argument falls in the same rest
        // parameter.
        if (info == null) break;
        hints.add(info);
      }
    }

    return hints;
  }

  /**
   * Default keeps every position; overriding lets a subclass leave out arguments that should get
   * no hint.
   */
  protected boolean skipIndex(int i, JSCallLikeExpression expression) {
    return false;
  }

  /**
   * Outside a rest parameter the hint is just the parameter name. Inside one, only restIndex 0
   * gets the plain name, unless the type is a tuple with an element at restIndex, whose name then
   * takes priority; for an untyped `...args`, only the first argument is labelled and null is
   * returned for the rest.
   */
  public @Nullable InlayInfo createInlayInfo(@NotNull JSExpression argument,
                                             @NotNull JSParameterItem parameter,
                                             int restIndex,
                                             boolean inRest) {
    if (!inRest) {
      return new InlayInfo(getParameterName(parameter), getInlayOffset(argument));
    }
    InlayInfo inlayInfo = restIndex == 0 ? new InlayInfo(getParameterName(parameter), getInlayOffset(argument)) : null;
    JSType type = getParameterType(parameter);
    if (type == null) return inlayInfo;

    if (parameter.isRest()) {
      // Unwrapping the rest type exposes the tuple in a declaration such as `...args: [a: number,
      // b: string]`.
      if (type instanceof JSRestTypeImpl) {
        type = ((JSRestTypeImpl)type).getIterableType();
      }
    }
    if (!(type instanceof JSTupleType)) return inlayInfo;

    JSType typeByIndex = ((JSTupleType)type).getTypeByIndex(restIndex);
    if (typeByIndex == null) return inlayInfo;

    return new InlayInfo(TypeScriptJSFunctionTypeImpl.getNameFromParentOrDefault(parameter, restIndex), getInlayOffset(argument));
  }

  /**
   * For an argument directly under a pipe, the hint is anchored at the start of the pipe operator
   * rather than at the argument text; if no operator node is found, the argument offset is used.
   */
  private static int getInlayOffset(@NotNull JSExpression argument) {
    PsiElement parent = argument.getParent();
    if (parent instanceof JSPipeExpression) {
      ASTNode node = ((JSPipeExpression)parent).getOperationNode();
      if (node != null) {
        return node.getStartOffset();
      }
    }
    return argument.getTextOffset();
  }

  /**
   * Real parameter elements get their type through element type resolution; other parameter items
   * fall back to their inferred type.
   */
  private static JSType getParameterType(@NotNull JSParameterItem parameter) {
    if (parameter instanceof JSParameter) {
      return JSResolveUtil.getElementJSType((PsiElement)parameter);
    }
    else {
      return parameter.getInferredType();
    }
  }

  private static @NotNull String getParameterName(JSParameterItem element) {
    return TypeScriptJSFunctionTypeImpl.getParameterItemPresentableName(element);
  }

  /**
   * Accepts plain literals, literals behind a prefix operator such as `-1` or `!true`, and the
   * exact reference `undefined`.
   */
  static boolean isLiteralOrUndefined(@Nullable PsiElement argument) {
    return argument instanceof JSLiteralExpression ||
           (argument instanceof JSPrefixExpression && ((JSPrefixExpression)argument).getExpression() instanceof JSLiteralExpression) ||
           (argument instanceof JSReferenceExpression && JSSymbolUtil.isAccurateReferenceExpressionName((JSReferenceExpression)argument, "undefined"));
  }

  /**
   * Unless showAll is set, only arguments whose text does not name the value are hinted: binary
   * and conditional expressions, object and array literals, anonymous function expressions, and
   * literal-like arguments except XML literals; a plain variable reference gets no hint.
   */
  private static boolean shouldInlineParameterName(@NotNull PsiElement argument, @NotNull JSParameterItem parameter, boolean showAll) {
    if (!isValidParameter(parameter)) return false;

    if (showAll) return true;

    return argument instanceof JSBinaryExpression ||
           argument instanceof JSConditionalExpression ||
           argument instanceof JSObjectLiteralExpression ||
           argument instanceof JSArrayLiteralExpression ||
           (argument instanceof JSFunctionExpression && ((JSFunctionExpression)argument).getName() == null) ? true
                                                                                                            : !(argument instanceof JSXmlLiteralExpression) &&
                                                                                                              isLiteralOrUndefined(argument);
  }

  /**
   * Destructuring parameters have no single name to show, and null or empty names are rejected
   * together with the skip marker.
   */
  private static boolean isValidParameter(@NotNull JSParameterItem parameter) {
    if (parameter instanceof JSDestructuringParameter) return false;
    // Hide parameters that mean nothing, e.g. "_"
    String name = parameter.getName();
    return !StringUtil.isEmpty(name) && !SKIP_PARAMETER.equals(name);
  }

  /**
   * The explanation text includes whichever keyboard shortcut is currently bound to the
   * intention-actions action.
   */
  @Override
  public @Nls String getBlacklistExplanationHTML() {
    return JavaScriptBundle.message("js.param.hints.blacklist.pattern.explanation", KeymapUtil.getFirstKeyboardShortcutText("ShowIntentionActions"));
  }

  /**
   * Keys are resolved against the JavaScript message bundle, the same bundle that supplies the
   * option labels.
   */
  @Override
  public @Nls String getProperty(String key) {
    return JavaScriptBundle.message(key);
  }

  /**
   * The same immutable set is returned on every call, so callers cannot modify it.
   */
  @Override
  public @NotNull Set<String> getDefaultBlackList() {
    return DEFAULT_BLACKLIST;
  }
}
