/*
 * Restricts completion at JSX tag-name positions to candidates that may be React components, and
 * adds no filter elsewhere. forPlace returns one shared stateless filter whose only test is
 * isReactComponent. That test dispatches on the PSI kind. Variables, definitions and properties
 * are judged by initializer, declared type and name. Calls are judged by a component-factory check
 * or an indexed default name. Functions are judged by name or anonymous default export, and
 * classes by their extends list, with a walk up the hierarchy as fallback. Unrecognised kinds are
 * accepted. The remaining public static helpers carry the individual checks.
 */
package com.intellij.lang.javascript.psi.resolve.filters;

import com.intellij.lang.ecmascript6.psi.ES6ImportExportDeclarationPart;
import com.intellij.lang.ecmascript6.psi.JSExportAssignment;
import com.intellij.lang.ecmascript6.resolve.ES6ImportHandler;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.ecmascript6.TypeScriptUtil;
import com.intellij.lang.javascript.frameworks.jsx.references.JSXResolveUtil;
import com.intellij.lang.javascript.frameworks.react.ReactUtil;
import com.intellij.lang.javascript.psi.JSCallExpression;
import com.intellij.lang.javascript.psi.JSDefinitionExpression;
import com.intellij.lang.javascript.psi.JSExpression;
import com.intellij.lang.javascript.psi.JSFieldVariable;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSInitializerOwner;
import com.intellij.lang.javascript.psi.JSNamedElement;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSProperty;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeOwner;
import com.intellij.lang.javascript.psi.JSXmlLiteralExpression;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCompileTimeType;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptImportStatement;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptModule;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.resolve.JSCompletionPlaceFilter;
import com.intellij.lang.javascript.psi.resolve.JSCompletionPlaceFilterProvider;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.stubs.JSElementIndexingData;
import com.intellij.lang.javascript.psi.types.JSGenericTypeImpl;
import com.intellij.lang.javascript.psi.types.JSNamedType;
import com.intellij.lang.javascript.psi.types.JSWidenType;
import com.intellij.lang.javascript.psi.types.primitives.JSPrimitiveType;
import com.intellij.lang.javascript.psi.types.primitives.JSStringType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.util.JSClassUtils;
import com.intellij.psi.PsiElement;
import com.intellij.util.ObjectUtils;
import com.intellij.util.ThreeState;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class ReactFilterProvider implements JSCompletionPlaceFilterProvider {

  /**
   * Holds no state, so one static instance serves every JSX place.
   */
  private static final JSCompletionPlaceFilter REACT_COMPLETION_FILTER = new JSCompletionPlaceFilter() {
    @Override
    public boolean isAcceptable(@NotNull JSPsiElementBase element) {
      return isReactComponent(element);
    }
  };

  @Override
  @Nullable
  public JSCompletionPlaceFilter forPlace(@NotNull PsiElement place) {
    return isJSXContextPlace(place) ? REACT_COMPLETION_FILTER : null;
  }

  public static boolean isJSXContextPlace(@NotNull PsiElement context) {
    // A place matches if it is a JSX literal itself, or, in a JSX dialect, if its node type is
    // XML_TAG_NAME. A null node maps to null and does not match.
    return context instanceof JSXmlLiteralExpression || (DialectDetector.isJSX(context) &&
                                                         ObjectUtils.doIfNotNull(context.getNode(), node -> node.getElementType()) == JSTokenTypes.XML_TAG_NAME);
  }

  @Nullable
  protected static JSExpression getInitializer(@Nullable PsiElement clazz) {
    if (clazz instanceof JSInitializerOwner) {
      // Only initializer owners can yield an expression; any other kind gives null.
      return ((JSInitializerOwner)clazz).getInitializerOrStub();
    }
    return null;
  }

  protected static boolean isCompatibleComponentType(@Nullable JSType type) {
    // An unknown type does not exclude a candidate.
    if (type == null) return true;

    if (type instanceof JSWidenType) {
      type = ((JSWidenType)type).getType();
    }

    // Widen types are unwrapped first. Then every primitive is rejected except string: a
    // number-typed variable fails, a string-typed one passes.
    return !(type instanceof JSPrimitiveType) || type instanceof JSStringType;
  }

  public static boolean isReactComponent(@Nullable PsiElement candidate) {
    if (candidate == null) {
      return false;
    }
    else if (candidate instanceof JSFieldVariable || candidate instanceof JSDefinitionExpression || candidate instanceof JSProperty) {
      final JSExpression initializer = getInitializer(candidate);

      if (initializer instanceof JSXmlLiteralExpression) return true;

      if (ReactUtil.isReactComponentCall(initializer)) return true;

      final JSType type = ((JSTypeOwner)candidate).getJSType();

      if (isReactComponentTypeName(type)) return true;

      // The function is taken from the initializer when it is one, otherwise from the source
      // function of a function type.
      JSFunctionItem functionItem = initializer instanceof JSFunction ? (JSFunction)initializer : null;
      if (functionItem == null && type instanceof JSFunctionType) {
        functionItem = ((JSFunctionType)type).getSourceFunctionItem();
      }
      // The signature decides only when the candidate's name passes the component-name test.
      // Otherwise a function-valued candidate falls through to the type check.
      if (functionItem != null && JSXResolveUtil.isComponentName(((JSNamedElement)candidate).getName())) {
        return isFunctionComponentBySignature(functionItem);
      }
      return isCompatibleComponentType(type);
    }
    else if (candidate instanceof JSCallExpression) {
      if (ReactUtil.isReactComponentCall((JSCallExpression)candidate)) {
        return true;
      }

      // When indexing recorded a default name for the call, that name alone decides.
      final String name = resolveCallComponentName((JSCallExpression)candidate);
      if (name != null) {
        return JSXResolveUtil.isComponentName(name);
      }
      final JSType type = JSResolveUtil.getExpressionJSType((JSExpression)candidate);
      return isCompatibleComponentType(type);
    }
    else if (candidate instanceof ES6ImportExportDeclarationPart ||
             candidate instanceof TypeScriptImportStatement ||
             candidate instanceof JSExportAssignment) {
      return true;
    }
    else if (candidate instanceof TypeScriptModule) {
      return false;
    }
    else if (candidate instanceof JSFunction) {
      final JSFunction function = (JSFunction)candidate;
      // An anonymous function is accepted only if default-exported; a named one is judged by its
      // name alone.
      return (function.getName() == null &&
              ES6ImportHandler.isExportedWithDefault(function)) || JSXResolveUtil.isComponentName(function.getName());
    }
    else if (candidate instanceof JSClass) {
      final JSClass clazz = (JSClass) candidate;
      // Compile-time types are rejected before their extends list is examined.
      if (candidate instanceof TypeScriptCompileTimeType) return false;
      final ThreeState extendsReactComponent = isAcceptableClassComponent(clazz);

      // UNSURE falls back to a strict hierarchy walk, matching only exact component names.
      return extendsReactComponent == ThreeState.YES ? true
                                                     : extendsReactComponent == ThreeState.NO ? false
                                                                                              : checkClassHierarchyHasComponent(clazz, true);
    }

    // Kinds not listed above are accepted.
    return true;
  }

  private static boolean isReactComponentTypeName(@Nullable JSType type) {
    if (type == null) return false;
    // A generic type is reduced to its base type so the name check sees the base name.
    if (type instanceof JSGenericTypeImpl) {
      type = ((JSGenericTypeImpl)type).getType();
    }
    return JSNamedType.isNamedTypeWithNames(type, ReactUtil.REACT_SINGLE_VARIANT_COMPONENT_NAMES) ||
           JSNamedType.isNamedTypeWithNames(type, ReactUtil.REACT_SINGLE_VARIANT_COMPONENT_NAMES_WITH_REACT_PREFIX);
  }

  @Nullable
  public static String resolveCallComponentName(@NotNull final JSCallExpression result) {
    JSElementIndexingData data = result.getIndexingData();
    if (data != null) {
      Map<String, String> strings = data.getUserStrings();
      if (strings != null) {
        return strings.get("alt.default.name");
      }
    }
    return null;
  }

  @NotNull
  public static ThreeState isAcceptableClassComponent(@NotNull final JSClass jsClass) {
    // Interfaces and classes with no extends clause are definite NO, and no hierarchy walk
    // follows.
    if (jsClass.isInterface() || jsClass.getExtendsList() == null) return ThreeState.NO;
    final String[] texts = jsClass.getExtendsList().getReferenceTexts();
    for (String text : texts) {
      // Any superclass text starting with "React." is accepted without further checks.
      if (text.startsWith("React.")) return ThreeState.YES;
      // The qualifier is stripped: "ui.Component" becomes "Component". "Foo." keeps its text
      // because nothing follows the dot, and ".X" keeps its text because the dot is at index 0.
      final int index = text.lastIndexOf(".");
      if (index > 0 && text.length() > index + 1) {
        text = text.substring(index + 1);
      }
      if (ReactUtil.REACT_COMPONENT_NAMES.contains(text)) return ThreeState.YES;
    }
    // UNSURE rather than NO, so the caller can still find a component further up the hierarchy.
    return ThreeState.UNSURE;
  }

  public static boolean isFunctionComponentBySignature(@NotNull JSFunctionItem element) {
    final JSType returnedType = element.getReturnType();
    // Primitive or void returns rule the function out. Otherwise at most two parameters are
    // allowed: zero, one or two pass, three fail.
    if (returnedType instanceof JSPrimitiveType || returnedType instanceof JSVoidType) return false;
    final JSParameterItem[] parameters = element.getParameters();
    return parameters.length <= 2;
  }

  public static boolean checkClassHierarchyHasComponent(@NotNull final JSClass jsClass, boolean strict) {
    // The processor keeps walking by returning true and stops with false at the first match.
    // Strict mode needs an exact name from REACT_COMPONENT_NAMES; loose mode needs any name
    // containing "Component". Unnamed classes never match.
    TypeScriptUtil.JSClassHierarchyProcessor processor = ((parentCandidate, typeSubstitutor, fromImplements) -> {
      String parentCandidateName = parentCandidate.getName();
      return strict
             ? parentCandidateName == null || !ReactUtil.REACT_COMPONENT_NAMES.contains(parentCandidateName)
             : parentCandidateName == null || !parentCandidateName.contains("Component");
    });

    // The walk's result is negated so a stopped walk, meaning a match was found, yields true.
    return !JSClassUtils.processClassesInHierarchy(jsClass, false, processor);
  }
}
