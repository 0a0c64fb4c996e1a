/*
 * Turns JavaScript, TypeScript and ActionScript PSI elements (fields, functions, type members,
 * parameters and types) into display text, and also supplies visibility words, accessor icons and
 * long descriptions. What each string shows is chosen by integer bit masks: 1 name, 2 type, 4 type
 * after the name, 256 parameter list, 2048 qualified class name, 4096 containing class, 8192 full
 * type name, 65536 keep parameter types in untyped dialects. The public entry points fill a fresh
 * StringBuilder through appendContainingClassIfNeeded, formatParameter and getReturnType. Every
 * type reaches text through formatType, where the element's dialect picks separators, placeholders
 * and whether a type is shown at all. Nothing is shared between calls.
 */
package com.intellij.lang.javascript.presentable;

import com.intellij.icons.AllIcons;
import com.intellij.lang.ecmascript6.psi.ES6ExportDefaultAssignment;
import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.DialectOptionHolder;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lang.javascript.index.JSSymbolUtil;
import com.intellij.lang.javascript.psi.JSFunction;
import com.intellij.lang.javascript.psi.JSFunctionItem;
import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSOverflowTypeTextStringBuilder;
import com.intellij.lang.javascript.psi.JSParameterItem;
import com.intellij.lang.javascript.psi.JSPsiElementBase;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeDeclarationOwner;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSVariable;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptCallSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptIndexSignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptPropertySignature;
import com.intellij.lang.javascript.psi.ecma6.TypeScriptTypeMember;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;
import com.intellij.lang.javascript.psi.ecmal4.JSClass;
import com.intellij.lang.javascript.psi.ecmal4.JSPackage;
import com.intellij.lang.javascript.psi.ecmal4.JSPackageStatement;
import com.intellij.lang.javascript.psi.resolve.JSResolveUtil;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSFunctionReturnWrapperType;
import com.intellij.lang.javascript.psi.types.JSTupleType;
import com.intellij.lang.javascript.psi.types.JSTypeImpl;
import com.intellij.lang.javascript.psi.types.evaluable.JSEvaluableOnlyType;
import com.intellij.lang.javascript.psi.types.primitives.JSVoidType;
import com.intellij.lang.javascript.psi.util.JSUtils;
import com.intellij.openapi.util.NlsSafe;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiFormatUtilBase;
import com.intellij.util.BitUtil;
import com.intellij.util.ObjectUtils;

import javax.swing.Icon;

import org.jetbrains.annotations.Contract;
import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * All members are static and keep no state, so calls may be made in any order.
 */
public final class JSFormatUtil extends PsiFormatUtilBase {
  /**
   * Passes no class override, so the containing-class prefix, when bit 4096 asks for it, is
   * resolved from the field's own context.
   */
  @NotNull
  public static String formatField(@NotNull JSTypeDeclarationOwner field, int options) {
    return formatField(field, options, null);
  }

  /**
   * Record, function, tuple and evaluable-only types give null and any other type, null included,
   * is returned unchanged; isPossiblyPresentableType reads null as "not worth showing".
   */
  @Nullable
  public static JSType adjustEvaluatedTypeForDocumentation(JSType type1) {
    if (type1 instanceof JSRecordType ||
        type1 instanceof JSFunctionType ||
        type1 instanceof JSTupleType ||
        type1 instanceof JSEvaluableOnlyType) {
      // anonymous objects, array literals and functions are not presented as documentation types
      return null;
    }

    return type1;
  }

  /**
   * Pieces are appended in a fixed order: leading type (bit 2 without 4), class prefix, name, then
   * ": type" (bits 2 and 4). For a TypeScript field x of type number, options 1|2|4 give "x:
   * number", options 1|2 give "number x", and 1|4096 inside class Foo gives "Foo.x".
   */
  @NotNull
  private static String formatField(@NotNull final JSTypeDeclarationOwner field, final int options, @Nullable JSClass parentClassOverride) {
    // option bits: 1 - name, 2 - type, 4 - type after the name, 4096 - containing class
    final StringBuilder text = new StringBuilder();
    if (BitUtil.isSet(options, 2) && !BitUtil.isSet(options, 4)) {
      text.append(getType(field, options));
    }
    appendContainingClassIfNeeded(options, parentClassOverride, text, field);
    if (BitUtil.isSet(options, 1)) {
      // With the class bit set the prefix ends in a dot, so a space here would split "Foo. x".
      if (!BitUtil.isSet(options, 4096)) {
        appendSpaceIfNeeded(text);
      }
      text.append(field.getName());
    }
    if (BitUtil.isSet(options, 2) && BitUtil.isSet(options, 4)) {
      appendTypeAfter(field, options, text, field.getJSType());
    }

    return text.toString();
  }

  /**
   * A prefix is written only when bit 4096 is set, a class is found (the override first, otherwise
   * resolved from the context) and either the name bit 1 or bit 2048 is set. With the name shown
   * the short class name is used; with only 2048 the qualified name is used. A class whose name is
   * empty adds nothing.
   */
  private static void appendContainingClassIfNeeded(int options,
                                                    @Nullable JSClass parentClassOverride,
                                                    @NotNull StringBuilder text,
                                                    @Nullable PsiElement context) {
    JSClass containingClass;
    if (BitUtil.isSet(options, 4096) &&
        (containingClass = parentClassOverride != null
                           ? parentClassOverride
                           : JSResolveUtil.getClassOfContext(context)) != null &&
        (BitUtil.isSet(options, 1) || BitUtil.isSet(options, 2048))) {
      JSNamedElementPresenter jsClassPresenter = new JSNamedElementPresenter(containingClass);
      String className = BitUtil.isSet(options, 1)
                                  ? jsClassPresenter.getShortName()
                                  : jsClassPresenter.getQualifiedName();
      if (className.length() > 0) {
        appendSpaceIfNeeded(text);
        text.append(className).append('.');
      }
    }
  }

  /**
   * Shows at most seven parameters and uses the localized anonymous placeholder when the function
   * has no name.
   */
  @NlsSafe
  @NotNull
  public static String formatMethod(@NotNull JSFunction method, final int returnTypeOptions, final int parametersOptions) {
    return formatMethod(method, returnTypeOptions, parametersOptions, 7, null);
  }

  /**
   * Call signatures are tested before the general JSFunction case and get "" as the anonymous
   * name, so they print only as "(params): type". Property signatures are formatted as fields with
   * returnTypeOptions alone. Any other member falls back to its name, or "" when that is null.
   */
  @NotNull
  public static String formatTypeMember(@NotNull TypeScriptTypeMember member, int returnTypeOptions, int parametersTypeOptions) {
    if (member instanceof TypeScriptCallSignature) {
      return formatMethod((JSFunction) member, returnTypeOptions, parametersTypeOptions, 7, null, "");
    }
    else if (member instanceof TypeScriptIndexSignature) {
      return formatIndexSignature((TypeScriptIndexSignature) member, returnTypeOptions, parametersTypeOptions);
    }
    else if (member instanceof JSFunction) {
      return formatMethod((JSFunction) member, returnTypeOptions, parametersTypeOptions);
    }
    else if (member instanceof TypeScriptPropertySignature) {
      return formatField((JSTypeDeclarationOwner) member, returnTypeOptions);
    }
    else {
      return StringUtil.notNullize(member.getName(), "");
    }
  }

  /**
   * Same as the private overload, with the localized anonymous placeholder for nameless functions.
   */
  @NlsSafe
  @NotNull
  public static String formatMethod(@NotNull final JSFunctionItem method,
                                    final int returnTypeOptions,
                                    final int parametersOptions,
                                    int maxParamCount,
                                    @Nullable JSClass parentClassOverride) {
    return formatMethod(method, returnTypeOptions, parametersOptions, maxParamCount, parentClassOverride, getAnonymousElementPresentation());
  }

  @NlsSafe
  @NotNull
  private static String formatMethod(@NotNull final JSFunctionItem method,
                                    final int returnTypeOptions,
                                    final int parametersOptions,
                                    int maxParamCount,
                                    @Nullable JSClass parentClassOverride,
                                    String anonymousPresentation) {

    // Builds, in order: leading return type, class prefix, name, parameter list, trailing return
    // type. With options 1|2|4|256 a TypeScript function foo(x: string) returning number prints as
    // "foo(x): number" when parametersOptions is 1, or "foo(x: string): number" when it is 1|2|4.
    StringBuilder text = new StringBuilder();
    if (BitUtil.isSet(returnTypeOptions, 2) && !BitUtil.isSet(returnTypeOptions, 4)) {
      final String returnType = getReturnType(method, returnTypeOptions);
      if (returnType != null ) {
        appendSpaceIfNeeded(text);
        text.append(returnType);
      }
    }
    appendContainingClassIfNeeded(returnTypeOptions, parentClassOverride, text, method);
    if (BitUtil.isSet(returnTypeOptions, 1)) {
      if (!BitUtil.isSet(returnTypeOptions, 4096)) {
        appendSpaceIfNeeded(text);
      }
      // coalesce keeps the first non-null value, so a nameless function shows
      // anonymousPresentation, which is "" for call signatures.
      text.append(ObjectUtils.coalesce(method.getName(), anonymousPresentation));
    }

    // 256 - parameter list, not shown for accessors
    if (BitUtil.isSet(returnTypeOptions, 256) &&
        (!(method instanceof JSFunction) ||
         ((JSFunction)method).getKind() != JSFunction.FunctionKind.GETTER && ((JSFunction)method).getKind() != JSFunction.FunctionKind.SETTER)) {
      text.append('(');
      final JSParameterItem[] parameters = method.getParameters();
      // Parameters past maxParamCount are dropped with no marker: nine parameters with a limit of
      // seven print seven names, then ')'.
      for(int i = 0; i < Math.min(parameters.length, maxParamCount); ++i) {
        if (i != 0) text.append(", ");
        text.append(formatParameter(parameters[i], parametersOptions));
      }
      text.append(')');
    }
    if (BitUtil.isSet(returnTypeOptions, 2) && BitUtil.isSet(returnTypeOptions, 4)) {
      // getReturnType gives null for constructors and for setters without parameters;
      // appendReturnType writes nothing for null or empty text, so no stray colon appears.
      final String returnType = getReturnType(method, returnTypeOptions);
      appendReturnType(text, returnType, DialectDetector.isActionScript(method));
    }

    return text.toString();
  }

  /**
   * Named type implementations (JSTypeImpl) are written straight from getTypeText, and returning
   * false stops the builder from descending into them. Every other type goes through the inherited
   * overflow handling in CODE format.
   */
  private static final class NoResolveTypeTextStringBuilder extends JSOverflowTypeTextStringBuilder {
    private NoResolveTypeTextStringBuilder() {
      super(JSType.TypeTextFormat.CODE);
    }

    @Override
    public boolean startProcessType(@NotNull JSType type) {
      if (type instanceof JSTypeImpl) {
        append(type.getTypeText());
        return false;
      }
      return super.startProcessType(type);
    }
  }

  /**
   * ActionScript puts no space after the colon ("foo():int"); other dialects do ("foo(): number").
   * Null or empty type text appends nothing.
   */
  private static void appendReturnType(StringBuilder text, String returnType, final boolean isActionScript) {
    if (!StringUtil.isEmpty(returnType)) {
      text.append(':');
      if (!isActionScript) text.append(' ');
      text.append(returnType);
    }
  }

  /**
   * Produces text such as "[key: string]: number". The key name and key type inside the brackets
   * need bit 1 of parametersTypeOptions, and the key type also needs bit 2 of returnTypeOptions.
   * The value type after the brackets needs bit 2 of returnTypeOptions only.
   */
  @NotNull
  private static String formatIndexSignature(
    @NotNull TypeScriptIndexSignature member, int returnTypeOptions, int parametersTypeOptions) {
    StringBuilder text = new StringBuilder();
    appendContainingClassIfNeeded(returnTypeOptions, null, text, member);
    appendSpaceIfNeeded(text);
    text.append('[');
    if (BitUtil.isSet(parametersTypeOptions, 1)) {
      PsiElement parameterName = member.getParameterNameElement();
      if (parameterName != null) {
        text.append(
          parameterName.getText());
      }
      if (BitUtil.isSet(returnTypeOptions, 2)) {
        JSType type = member.getMemberParameterType();
        appendTypeAfter(member, returnTypeOptions, text, type);
      }
    }
    text.append(']');
    if (BitUtil.isSet(returnTypeOptions, 2)) {
      JSType type = member.getMemberType();
      appendTypeAfter(member, returnTypeOptions, text, type);
    }
    return text.toString();
  }

  /**
   * formatType may return "" (for example with the name bit set and a type that cannot be shown),
   * and in that case nothing is appended.
   */
  public static void appendTypeAfter(final @NotNull PsiElement member,
                                     final int returnTypeOptions,
                                     @NotNull final StringBuilder text,
                                     @Nullable final JSType type) {
    String typeString = formatType(type, member, returnTypeOptions);
    appendReturnType(text, typeString, DialectDetector.isActionScript(member));
  }

  @NotNull
  private static String formatParameter(@NotNull final JSParameterItem parameter, int returnTypeOptions) {
    // A parameter that is not a PSI element has no dialect; option stays null, and each dialect
    // check below treats null on its own terms.
    final DialectOptionHolder option = parameter instanceof PsiElement ? DialectDetector.dialectOfElement((PsiElement)parameter) : null;
    // without typed dialect show the name instead of the type, unless 65536 is set
    if (BitUtil.isSet(returnTypeOptions, 2) &&
        !BitUtil.isSet(returnTypeOptions, 65536) &&
        (option == null || !option.hasFeature(JSLanguageFeature.TYPES))
        ) {
      // Swaps the type bit for the name bit: in plain JavaScript, options 2 would print a
      // meaningless "*" for each parameter, so "x" is printed instead. A null dialect also takes
      // this path.
      returnTypeOptions= (returnTypeOptions & ~2) | 1;
    }

    StringBuilder text = new StringBuilder();
    if (BitUtil.isSet(returnTypeOptions, 2) && !BitUtil.isSet(returnTypeOptions, 4)) {
      // ECMA4 rest parameters are always shown as "Array", whatever their declared type.
      if (parameter.isRest() && (option != null && option.isECMA4)) {
        text.append("Array");
      } else {
        text.append(formatType(parameter.getSimpleType(), ObjectUtils.tryCast(parameter, PsiElement.class), returnTypeOptions));
      }
    }
    if (BitUtil.isSet(returnTypeOptions, 1)) {
      appendSpaceIfNeeded(text);
      text.append(parameter.getName());

      // The optional marker is left out only when the dialect is known to be plain JavaScript; an
      // unknown dialect still gets "?".
      if ((option == null || !option.isJavaScript()) && parameter.isOptional()) {
        text.append("?");
      }
    }
    if (BitUtil.isSet(returnTypeOptions, 2) && BitUtil.isSet(returnTypeOptions, 4)) {
      String typeName =
        parameter.isRest() && option != null && option.isECMA4 ? "Array" : formatType(parameter.getSimpleType(), ObjectUtils.tryCast(parameter, PsiElement.class), returnTypeOptions);
      // The colon spacing here follows the parameter's isECMA4 flag instead of
      // DialectDetector.isActionScript.
      appendReturnType(text, typeName, option != null && option.isECMA4);
    }

    return text.toString();
  }

  @Nullable
  private static String getReturnType(@NotNull final JSFunctionItem method, int returnTypeOptions) {

    // Forcing the name bit makes formatType return "" for an unpresentable type instead of the
    // "any"/"*" placeholder, so the caller then omits the return type.
    returnTypeOptions |= 1;

    final JSFunction psiFunction = ObjectUtils.tryCast(method, JSFunction.class);
    // A setter's "return type" is the type of its first parameter; with no parameter list or no
    // parameters, null is returned.
    if (psiFunction != null && psiFunction.getKind() == JSFunction.FunctionKind.SETTER) {
      if (psiFunction.getParameterList() != null && method.getParameters().length > 0) {
        return formatType(psiFunction.getParameters()[0].getJSType(), (PsiElement)method, returnTypeOptions);
      }
      return null;
    }
    else if (psiFunction != null &&
             psiFunction.getKind() == JSFunction.FunctionKind.CONSTRUCTOR &&
             !(psiFunction instanceof TypeScriptCallSignature)) {
      return null;
    }
    return formatType(method.getReturnType(), (PsiElement) method, returnTypeOptions);
  }

  @NotNull
  private static String getType(@NotNull final JSTypeDeclarationOwner field, int returnTypeOptions) {
    return formatType(field.getJSType(), field, returnTypeOptions);
  }

  @NotNull
  public static String formatType(@Nullable final JSType t1,
                                  @Nullable final PsiElement context,
                                  int returnTypeOptions) {
    DialectOptionHolder option = DialectDetector.dialectOfElement(context);
    // With the name bit set, a type that cannot be shown yields "". The one exception is a null
    // type in TypeScript or ECMA4, which falls through and prints "any" or "*".
    if (BitUtil.isSet(returnTypeOptions, 1) &&
        !isPossiblyPresentableType(t1, context, false) &&
        !(t1 == null && option != null && (option.isTypeScript || option.isECMA4))) return "";

    JSType t = t1;

    // Outside TypeScript and ECMA4 an "any" type carries no information: with the name bit it
    // disappears, otherwise it becomes the "*" placeholder below.
    if ((option == null || (!option.isTypeScript && !option.isECMA4)) &&
        t instanceof JSAnyType) {
      if (BitUtil.isSet(returnTypeOptions, 1)) {
        return "";
      }
      t = null;
    }

    if (t != null) {
      final NoResolveTypeTextStringBuilder builder = new NoResolveTypeTextStringBuilder();

      // ECMA4 types use SIMPLE text; all other dialects use CODE text.
      t.buildTypeText(option != null && option.isECMA4 ? JSType.TypeTextFormat.SIMPLE : JSType.TypeTextFormat.CODE, builder);
      String result = builder.getResult();
      // 8192 - keep the full type name
      return BitUtil.isSet(returnTypeOptions, 8192) ? result : JSResolveUtil.getShortTypeName(result, true);
    }
    // A missing type prints "any" in TypeScript and "*" elsewhere; for example, a plain JavaScript
    // parameter formatted with bit 65536 and no known type shows "*".
    return (option != null && option.isTypeScript) ? "any" : "*";
  }

  @Nullable
  public static Icon getPropertyIcon(@NotNull JSFunction function) {
    // Both the getter and the setter icon have static variants, chosen from the STATIC modifier of
    // this function only.
    final boolean isStatic = function.getAttributeList() != null && function.getAttributeList().hasModifier(JSAttributeList.ModifierType.STATIC);
    final JSFunction.FunctionKind functionKind = function.getKind();
    final JSClass jsClass = JSUtils.getMemberContainingClass(function);

    // A getter whose class also has a setter of the same name is read-write; otherwise it is
    // read-only. With no containing class no counterpart can be found.
    if (functionKind == JSFunction.FunctionKind.GETTER) {
      final JSFunction setter = jsClass != null ? jsClass.findFunctionByNameAndKind(function.getName(), JSFunction.FunctionKind.SETTER) : null;
      return setter != null ? isStatic ? AllIcons.Nodes.PropertyReadWriteStatic : AllIcons.Nodes.PropertyReadWrite :
             isStatic ? AllIcons.Nodes.PropertyReadStatic : AllIcons.Nodes.PropertyRead;

    } else if (functionKind == JSFunction.FunctionKind.SETTER) {
      final JSFunction getter = jsClass != null ? jsClass.findFunctionByNameAndKind(function.getName(), JSFunction.FunctionKind.GETTER) : null;
      return getter != null ? isStatic ? AllIcons.Nodes.PropertyReadWriteStatic  : AllIcons.Nodes.PropertyReadWrite :
             isStatic ? AllIcons.Nodes.PropertyWriteStatic : AllIcons.Nodes.PropertyWrite;
    }
    // Functions that are not accessors have no property icon.
    return null;
  }

  @NotNull
  public static String formatVisibility(@NotNull final JSAttributeList.AccessType accessType, @Nullable PsiElement context) {
    final String result;
    switch (accessType) {
      case PUBLIC:
        result = JavaScriptBundle.message("javascript.visibility.public");
        break;
      case PACKAGE_LOCAL:
        // Package-local access shows the "internal" word unless the context is TypeScript, where
        // it shows nothing; a null context counts as not TypeScript.
        result = context == null || !DialectDetector.isTypeScript(context) ? JavaScriptBundle.message("javascript.visibility.internal") : "";
        break;
      case PRIVATE:
        result = JavaScriptBundle.message("javascript.visibility.private");
        break;
      case PROTECTED:
        result = JavaScriptBundle.message("javascript.visibility.protected");
        break;
      default:
        result = "";
    }
    return result;
  }

  @NotNull
  public static String formatVisibility(@NotNull final JSAttributeList.AccessType accessType) {
    return formatVisibility(accessType, null);
  }

  @NotNull
  public static String formatVisibility(final @NotNull PsiElement element) {
    // The element must be a JSAttributeListOwner, or the cast throws ClassCastException; a missing
    // attribute list gives "".
    final JSAttributeList attributeList = ((JSAttributeListOwner)element).getAttributeList();
    return attributeList == null ? "" : formatVisibility(attributeList.getAccessType(), element);
  }

  @NotNull
  public static String getFunctionLongDescription(@NotNull final JSFunctionItem jsFunction,
                                                  final boolean addElementKind, final boolean includeParent,
                                                  final boolean htmlEmphasize,
                                                  final boolean includeParameters,
                                                  @Nullable JSClass parentClassOverride) {
    // Always shows the name; 0x100 (256) adds the parameter list and 0x1000 (4096) adds the class
    // prefix, but only for class members. Parameter options 2 show types, which formatParameter
    // turns into names in untyped dialects.
    int returnTypeOptions = 1;
    if (includeParameters) {
      returnTypeOptions |= 0x100;
    }
    final boolean isClassMember = JSUtils.getMemberContainingClass(jsFunction) != null;
    if (includeParent && isClassMember) {
      returnTypeOptions |= 0x1000;
    }

    // The result becomes the presenter's short name, so the description is built around text such
    // as "Foo.bar(a, b)".
    final String method = formatMethod(jsFunction, returnTypeOptions, 2, 7, parentClassOverride);

    return describeWithPresenter(addElementKind, includeParent, htmlEmphasize, parentClassOverride, isClassMember, method, jsFunction);
  }

  @NotNull
  private static String describeWithPresenter(boolean addElementKind,
                                                     boolean includeParent,
                                                     boolean htmlEmphasize,
                                                     @Nullable JSClass parentClassOverride,
                                                     boolean isClassMember,
                                                     String method, PsiElement jsFunction) {
    // overrideShortName must run before any describe call so the formatted text, not the element's
    // plain name, appears in the output.
    JSNamedElementPresenter p = new JSNamedElementPresenter(jsFunction, Capitalization.LowerCase, addElementKind);
    p.overrideShortName(method);

    // Class members already carry a "Class." prefix, so only non-members are wrapped in the
    // parent-description message, and only when a class is found through the override or the
    // element's context.
    if (includeParent && !isClassMember) {
      final JSClass parentClass = parentClassOverride != null ? parentClassOverride : JSResolveUtil.getClassOfContext(jsFunction);
      if (parentClass != null) {
        return presentInParent(htmlEmphasize, p, parentClass);
      }
    }
    return p.describeWithShortName(htmlEmphasize);
  }

  @NotNull
  private static String presentInParent(boolean htmlEmphasize, @NotNull JSNamedElementPresenter p, @NotNull JSClass parentClass) {
    // Both sides are described the same way, so htmlEmphasize applies to the element and to its
    // parent alike.
    JSNamedElementPresenter parentPresenter = new JSNamedElementPresenter(parentClass);
    return JavaScriptBundle.message("entity.in.parent.description", p.describeWithShortName(htmlEmphasize),
                                    parentPresenter
                                      .describeWithShortName(htmlEmphasize));
  }

  @NotNull
  public static String getVariableLongDescription(@NotNull final JSVariable jsVariable,
                                                  final boolean includeParent,
                                                  final boolean htmlEmphasize,
                                                  @Nullable JSClass parentClassOverride) {
    // Like getFunctionLongDescription but with no parameter list; the element kind is always
    // added.
    int returnTypeOptions = 1;
    final boolean isClassMember = JSUtils.getMemberContainingClass(jsVariable) != null;
    if (includeParent && isClassMember) {
      returnTypeOptions |= 0x1000;
    }

    final String method = formatField(jsVariable, returnTypeOptions, parentClassOverride);

    return describeWithPresenter(true, includeParent, htmlEmphasize, parentClassOverride, isClassMember, method, jsVariable);
  }

  @Nls
  @NotNull
  public static String formatPackage(@Nullable final String qName) {
    // Both null and "" give the top-level package name instead of a package description.
    if (!StringUtil.isEmpty(qName)) return JavaScriptBundle.message("package.description", qName);
    return getTopLevelPackageName();
  }

  public static @Nls @NotNull String getAnonymousName(@NotNull PsiElement psiElement) {
    // The default-export check comes first, so a package element under a default export is still
    // named as the default member.
    if (psiElement.getParent() instanceof ES6ExportDefaultAssignment) return getDefaultMemberName();
    if (psiElement instanceof JSPackage || psiElement instanceof JSPackageStatement) return getTopLevelPackageName();
    return getAnonymousElementPresentation();
  }

  @NotNull
  public static String buildFunctionSignaturePresentation(@NotNull JSFunctionItem psiElement) {
    // The name bit 1 is left out of returnTypeOptions, so only the signature is built, for example
    // "(a: string, b: number): boolean"; bit 8192 keeps full type names. Bit 65536 keeps parameter
    // types even in plain JavaScript. getReturnType still forces bit 1, so an unpresentable return
    // type drops the colon entirely.
    int returnTypeOptions = 2 | 256 | 8192;
    int parametersOptions = 1 | 2 | 8192 | 65536;
    returnTypeOptions |= 4;
    parametersOptions |= 4;
    return formatMethod(psiElement, returnTypeOptions, parametersOptions, 7, null);
  }

  @Contract("null,_,_ -> false")
  public static boolean isPossiblyPresentableType(final @Nullable JSType type,
                                                  final @Nullable PsiElement context,
                                                  final boolean canResolve) {
    // With canResolve, a function-return wrapper is substituted before being tested. The explicit
    // context, when given, is used as the source instead of the type's own source element.
    if (type == null) return false;
    JSType typeToUse = canResolve && type instanceof JSFunctionReturnWrapperType ? type.substitute() : type;
    final PsiElement source = context != null ? context: typeToUse.getSource().getSourceElement();

    // A void type on a constructor symbol says nothing useful, so it is reported as not
    // presentable.
    if (typeToUse instanceof JSVoidType &&
        source instanceof JSPsiElementBase &&
        JSSymbolUtil.isConstructorSymbol((JSPsiElementBase)source)) {
      return false;
    }

    // Without resolution, any code-based part inside the type rules it out. With resolution, a
    // JavaScript-sourced evaluable type is rejected when its substituted form is a record,
    // function, tuple or evaluable-only type.
    if (!canResolve && JSTypeUtils.hasTypes(typeToUse, JSCodeBasedType.class) ||
        canResolve && typeToUse.getSource().isJavaScript() && typeToUse instanceof JSEvaluableOnlyType &&
        adjustEvaluatedTypeForDocumentation(typeToUse.substitute()) == null) {
      return false;
    }

    return true;
  }

  /**
   * The three name helpers below each return a localized bundle message and are used as fallbacks
   * in the formatting methods above.
   */
  public static @Nls String getAnonymousElementPresentation() {
    return JavaScriptBundle.message("element.name.anonymous");
  }

  public static @Nls String getDefaultMemberName() {
    return JavaScriptBundle.message("element.name.default");
  }

  public static @Nls @NotNull String getTopLevelPackageName() {
    return JavaScriptBundle.message("top.level.package");
  }
}
