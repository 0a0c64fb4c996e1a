/*
 * Describes one JavaScript-family dialect by turning its name string and a TypeScript flag into
 * boolean flags, then turning those flags into an unmodifiable set of language features that
 * callers query through hasFeature. The constructor sets every flag before it calls
 * defineFeatures, and a subclass that overrides defineFeatures runs before its own fields are set.
 * The lexer constructor is found by reflection on the first createLexer call and then cached, and
 * each createLexer call builds a new lexer.
 */
package com.intellij.lang.javascript;

import com.intellij.lang.javascript.dialects.JSLanguageFeature;
import com.intellij.lexer.FlexLexer;
import com.intellij.openapi.util.NotNullLazyValue;

import java.io.Reader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Unmodifiable;

public class DialectOptionHolder {

  public static final DialectOptionHolder ECMA_4 = new DialectOptionHolder("ECMA_4");
  public static final DialectOptionHolder JS_WITH_JSX = new DialectOptionHolder("JSX");
  public static final DialectOptionHolder JS_WITHOUT_JSX = new DialectOptionHolder("ECMA_6");
  public static final DialectOptionHolder JS_1_5 = new DialectOptionHolder("JS_1_5");
  public static final DialectOptionHolder JS_1_8 = new DialectOptionHolder("JS_1_8");
  /**
   * ECMA_6 is the same instance as JS_WITH_JSX, whose name is "JSX". The holder actually named
   * "ECMA_6" is JS_WITHOUT_JSX.
   */
  @Deprecated(forRemoval = true)
  public static final DialectOptionHolder ECMA_6 = DialectOptionHolder.JS_WITH_JSX;
  /**
   * TS and TSX get isTypeScript but not isECMA6, which is why many feature rules test isECMA6 ||
   * isTypeScript. TSX also gets isTSX from its name.
   */
  public static final DialectOptionHolder TS = new DialectOptionHolder("TS", true);
  public static final DialectOptionHolder TSX = new DialectOptionHolder("TSX", true);
  public static final DialectOptionHolder NASHORN = new DialectOptionHolder("NASHORN");
  public static final DialectOptionHolder FLOW = new DialectOptionHolder("FLOW");
  public static final DialectOptionHolder OTHER = new DialectOptionHolder("OTHER");

  public final boolean isECMA4;
  private final boolean isJavaScript1_6_OrHigher;
  private final boolean hasE4X;
  private final boolean isJavaScript1_7_OrHigher;
  private final boolean isJavaScript1_8_OrHigher;

  public final boolean isECMA6;
  public final boolean isTypeScript;
  public final boolean isNashorn;
  public final boolean isFlow;
  public final boolean isTSX;
  public final boolean isQML;

  @NonNls private final String myName;
  private final Set<JSLanguageFeature> myFeatures;
  private final NotNullLazyValue<Constructor<?>> myLexerClass;

  public DialectOptionHolder(@NotNull @NonNls String name){
    this(name, false);
  }

  public DialectOptionHolder(@NotNull @NonNls String name, boolean isTypeScript){
    this(name, isTypeScript, false);
  }

  public DialectOptionHolder(@NotNull @NonNls String name, boolean isTypeScript, boolean isECMA6){
    isECMA4 = "ECMA_4".equals(name);
    isFlow = "FLOW".equals(name);
    isTSX = "TSX".equals(name);
    isQML = "QmlLang".equals(name);
    // The version flags cascade. "JS_1_8" sets 1.8, 1.7 and 1.6; "JS_1_7" sets 1.7 and 1.6;
    // "JS_1_6" sets only 1.6.
    isJavaScript1_8_OrHigher = "JS_1_8".equals(name);
    isJavaScript1_7_OrHigher = isJavaScript1_8_OrHigher || "JS_1_7".equals(name);
    isJavaScript1_6_OrHigher = isJavaScript1_7_OrHigher || "JS_1_6".equals(name);
    // hasE4X is wider than hasE4XStandard. It is also true for the names "E4X" and "JSX" and for
    // Flow and TSX.
    hasE4X = isJavaScript1_6_OrHigher || "E4X".equals(name) || "JSX".equals(name) || isFlow || isTSX;
    isNashorn = "NASHORN".equals(name);
    // isECMA6 is true when passed in, or for the names ECMA_6, JSX, FLOW, NASHORN and QmlLang.
    // Nashorn is therefore ECMA6, and later rules exclude it with && !isNashorn.
    this.isECMA6 = isECMA6 || "ECMA_6".equals(name) || "JSX".equals(name) || isFlow || isNashorn || isQML;
    this.isTypeScript = isTypeScript;
    myName = name;

    // This must stay after every flag assignment, because defineFeatures reads the flags.
    myFeatures = defineFeatures();
    // Lookup is deferred, so a missing lexer class or constructor fails at the first createLexer
    // call, not at construction.
    myLexerClass = NotNullLazyValue.lazy(this::findLexerClass);
  }

  @NotNull
  protected Constructor<?> findLexerClass() {
    // each dialect has its own generated lexer class, resolved by naming convention
    try {
      // The class name comes from the dialect name, so "JS_1_8" resolves _JS_1_8Lexer. It must
      // have a public (Reader, boolean, boolean) constructor.
      Class<?> lexerClass = Class.forName("com.intellij.lang.javascript._" + myName + "Lexer");
      return lexerClass.getConstructor(Reader.class, boolean.class, boolean.class);
    }
    catch (ClassNotFoundException | NoSuchMethodException e) {
      // Reflection failures are rethrown unchecked, so they surface from the lazy value's
      // getValue.
      throw new RuntimeException(e);
    }
  }

  public boolean hasJSSyntax() {
    return true;
  }

  public boolean supportsTypeGuard() {
    // ECMA_4 never supports type guards, and neither does a subclass whose hasJSSyntax returns
    // false.
    return hasJSSyntax() && !isECMA4;
  }

  @NotNull
  protected @Unmodifiable Set<@NotNull JSLanguageFeature> defineFeatures() {
    // EnumSet ignores repeated adds, so overlapping rules such as the two BIG_INT additions do no
    // harm.
    Set<JSLanguageFeature> result = EnumSet.noneOf(JSLanguageFeature.class);

    if (hasE4X || isJavaScript1_6_OrHigher || isECMA4) result.add(JSLanguageFeature.E4X);
    if (isJavaScript1_6_OrHigher || isECMA4 || isNashorn) result.add(JSLanguageFeature.FOR_EACH);
    if (isECMA6 || isTypeScript) result.add(JSLanguageFeature.FOR_OF);
    if (isJavaScript1_7_OrHigher || isECMA6 || isTypeScript) {
      result.add(JSLanguageFeature.LET_DEFINITIONS);
      result.add(JSLanguageFeature.CONST_DEFINITIONS);
    }
    // && binds tighter than ||, so this reads isJavaScript1_7_OrHigher || (isECMA6 && !isNashorn)
    // || isTypeScript. NASHORN therefore gets no generators.
    if (isJavaScript1_7_OrHigher || isECMA6 && !isNashorn || isTypeScript) result.add(JSLanguageFeature.YIELD_GENERATORS);
    if (isJavaScript1_7_OrHigher || isECMA6 && !isNashorn) result.add(JSLanguageFeature.ARRAY_COMPREHENSIONS);
    if (isJavaScript1_7_OrHigher) result.add(JSLanguageFeature.LET_SCOPE);

    if (isJavaScript1_7_OrHigher || isECMA6 || isTypeScript) result.add(JSLanguageFeature.DESTRUCTURING_ASSIGNMENT);
    if (isJavaScript1_7_OrHigher || isECMA6 || isTypeScript) result.add(JSLanguageFeature.DESTRUCTURING_PARAMETERS);

    if (isJavaScript1_8_OrHigher || isNashorn) result.add(JSLanguageFeature.EXPRESSION_CLOSURES);
    if (isJavaScript1_8_OrHigher) result.add(JSLanguageFeature.GENERATOR_EXPRESSIONS);
    if (isJavaScript1_8_OrHigher) result.add(JSLanguageFeature.REFERENCE_NAMESPACE);
    if (isJavaScript1_8_OrHigher) result.add(JSLanguageFeature.ALWAYS_GENERATOR_CONTEXT);

    // Every dialect gets ACCESSORS, whatever its flags.
    result.add(JSLanguageFeature.ACCESSORS);

    if (isECMA6 || isTypeScript) result.add(JSLanguageFeature.ARROW_FUNCTIONS);
    if (isECMA4 || isECMA6 || isTypeScript) result.add(JSLanguageFeature.REST_PARAMETERS);
    if (isTypeScript || isFlow) {
      result.add(JSLanguageFeature.GENERICS);
    }

    if (isECMA6 && !isNashorn || isTypeScript) {
      result.add(JSLanguageFeature.IMPORT_DECLARATIONS);
    }
    if (isECMA6 && !isNashorn || isTypeScript) {
      result.add(JSLanguageFeature.EXPORT_DECLARATIONS);
    }
    if (isECMA4 || isTypeScript || isECMA6 && !isNashorn) {
      result.add(JSLanguageFeature.CLASSES);
    }
    if (isECMA6 && !isNashorn || isTypeScript) {
      result.add(JSLanguageFeature.ANNOTATIONS);
      result.add(JSLanguageFeature.ASYNC_AWAIT);
      result.add(JSLanguageFeature.SHORTHAND_PROPERTY_NAMES);
      result.add(JSLanguageFeature.COMPUTED_PROPERTY_NAMES);
      result.add(JSLanguageFeature.METHOD_DEFINITION_SHORTHANDS);
    }
    if (isECMA6 || isTypeScript) {
      result.add(JSLanguageFeature.BINARY_AND_OCTAL_LITERALS);
      result.add(JSLanguageFeature.STRING_TEMPLATES);
    }
    if (isECMA6 && !isNashorn) {
      result.add(JSLanguageFeature.BIND_EXPRESSIONS);
      result.add(JSLanguageFeature.UNICODE_ESCAPES_WITH_BRACES);
    }

    if (isFlow || isTypeScript || isECMA4) {
      result.add(JSLanguageFeature.TYPES);
      result.add(JSLanguageFeature.INTERFACES);
    }

    if (isFlow || isTypeScript || isECMA6 && !isNashorn) {
      result.add(JSLanguageFeature.TRAILING_FUNCTION_COMMA);
      result.add(JSLanguageFeature.OPTIONAL_CATCH_BINDING);
    }

    if (isECMA6 && !isNashorn) {
      // Flow passes the outer ECMA6-and-not-Nashorn test, so it gets the private-sharp, throw,
      // decorator and pipe features but skips BIG_INT and optional chaining.
      if (!isFlow) {
        result.add(JSLanguageFeature.BIG_INT);
        result.add(JSLanguageFeature.OPTIONAL_CHAINING_OPERATOR);
      }
      result.add(JSLanguageFeature.PRIVATE_SHARP_SYNTAX);
      result.add(JSLanguageFeature.THROW_EXPRESSIONS);
      result.add(JSLanguageFeature.DECORATOR_DECLARATIONS);
      result.add(JSLanguageFeature.PIPE_EXPRESSIONS);
    }

    // TS is not isECMA6, so the block above never reaches it. This block gives it BIG_INT and
    // PRIVATE_SHARP_SYNTAX separately.
    if (isTypeScript) {
      result.add(JSLanguageFeature.BIG_INT);
      result.add(JSLanguageFeature.PRIVATE_SHARP_SYNTAX);
    }

    if (isTypeScript || isECMA4 || isFlow) {
      result.add(JSLanguageFeature.VISIBILITY_MODIFIERS);
    }
    if (isTypeScript || isECMA4 || isECMA6) {
      result.add(JSLanguageFeature.PARAMETER_INITIALIZERS);
    }
    if (isTypeScript || isFlow) {
      result.add(JSLanguageFeature.ENUMS);
    }
    if (isECMA6 || isTypeScript) {
      result.add(JSLanguageFeature.NULLISH_COALESCING);
    }

    return Collections.unmodifiableSet(result);
  }

  public boolean hasFeature(@NotNull JSLanguageFeature feature) {
    return myFeatures.contains(feature);
  }

  public boolean isJSX() {
    // JS_WITH_JSX matches through its name "JSX", while TSX and FLOW match through their flags.
    return isTSX || isFlow || "JSX".equals(myName);
  }

  public boolean isJavaScript() {
    // This compares by identity, so only the shared OTHER and ECMA_4 constants are excluded, not
    // other holders created with those names.
    return this != OTHER &&
           this != ECMA_4 &&
           !isTypeScript;
  }

  public boolean hasE4XStandard() {
    // Unlike hasE4X, this excludes JSX, Flow and TSX and counts only ECMA_4 and JavaScript 1.6 and
    // higher.
    return isECMA4 || isJavaScript1_6_OrHigher;
  }

  @NotNull
  public FlexLexer createLexer(boolean highlightMode, boolean jsDocTypesMode) {
    try {
      // The lexer is built with a null Reader, plus the two mode flags in constructor order.
      return (FlexLexer)myLexerClass.getValue().newInstance(null, highlightMode, jsDocTypesMode);
    }
    catch (InstantiationException | IllegalAccessException | InvocationTargetException e) {
      throw new RuntimeException(e);
    }
  }
}
