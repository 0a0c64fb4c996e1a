/*
 * Lists the JavaScript language levels a user can pick, each tied to a dialect and to bundle keys
 * for a label and an optional description. getId gives the constant name that is stored as a
 * setting, toString gives the localized label, and ofId turns a stored id back into a level.
 * isAtLeast defines a small hierarchy: ES5 is the root, ES6 and JS_1_8_5 build on it, and FLOW and
 * NASHORN build on ES6.
 */
package com.intellij.lang.javascript.dialects;

import com.intellij.lang.javascript.DialectDetector;
import com.intellij.lang.javascript.JSLanguageDialect;
import com.intellij.lang.javascript.JavaScriptBundle;
import com.intellij.lang.javascript.JavaScriptSupportLoader;
import com.intellij.lang.javascript.JavascriptLanguage;
import com.intellij.psi.PsiElement;
import com.intellij.util.PlatformUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.annotations.PropertyKey;

public enum JSLanguageLevel {
  ES5(    JavascriptLanguage.INSTANCE, "js.language.version.combo.es5", null),
  JS_1_8_5(JavaScriptSupportLoader.JAVASCRIPT_1_8, "js.language.version.combo.js185", "js.language.version.combo.js185.description"),
  ES6(    JavaScriptSupportLoader.ECMA_SCRIPT_6, "js.language.version.combo.es6", "js.language.version.combo.es6.description"),
  NASHORN(JavaScriptSupportLoader.NASHORN_JS, "js.language.version.combo.nashorn", "js.language.version.combo.nashorn.description"),
  FLOW(   JavaScriptSupportLoader.FLOW_JS, "js.language.version.combo.flow", "js.language.version.combo.flow.description");

  /**
   * Retired ids that ofId still accepts, e.g. a stored "JS_1_7" loads as JS_1_8_5 and "JSX" loads
   * as ES6.
   */
  public static final Map<String, JSLanguageLevel> OBSOLETE_LEVELS =
    Map.of(
      "JS_1_5", ES5,
      "JS_1_6", JS_1_8_5,
      "JS_1_7", JS_1_8_5,
      "JS_1_8", JS_1_8_5,
      "E4X", ES6,
      "JSX", ES6
    );

  public static final JSLanguageLevel DEFAULT = ES6;

  @NotNull private final Supplier<@Nls String> myLabel;
  @NotNull private final Supplier<@Nls String> myDescription;
  private final JSLanguageDialect myDialect;

  JSLanguageLevel(@NotNull JSLanguageDialect dialect, @PropertyKey(resourceBundle = "messages.JavaScriptBundle") String label,
                  @PropertyKey(resourceBundle = "messages.JavaScriptBundle") @Nullable String description) {
    this.myLabel = JavaScriptBundle.messagePointer(label);
    // A null description key becomes an empty-string supplier, so getDescription never returns
    // null; ES5 is the only level without one.
    this.myDescription = description != null ? JavaScriptBundle.messagePointer(description) : () -> "";
    this.myDialect = dialect;
  }

  @Override
  public @Nls String toString() {
    return myLabel.get();
  }

  public String getId() {
    // Enum's own toString gives the constant name, e.g. "ES6"; this id is what JSDialectsMappings
    // offers and what ofId matches.
    return super.toString();
  }

  public @NotNull JSLanguageDialect getDialect() {
    return myDialect;
  }

  public @Nls String getDescription() {
    return myDescription.get();
  }

  public static @Nullable JSLanguageLevel ofElement(@NotNull PsiElement element) {
    final JSLanguageDialect dialect = DialectDetector.languageDialectOfElement(element);
    if (dialect == null) return null;
    if (!dialect.getOptionHolder().isJavaScript()) return null;
    JSLanguageLevel level = DialectDetector.getConfiguredJSLevel(element.getContainingFile(), element.getProject());
    // The configured level wins only if its dialect is at least the element's dialect; otherwise
    // the level tied to the element's dialect is used, which is null when no level has it.
    if (level.getDialect().isAtLeast(dialect)) return level;
    else {
      return ofDialect(dialect);
    }
  }

  @Nullable
  public static JSLanguageLevel ofDialect(@Nullable JSLanguageDialect d) {
    for (JSLanguageLevel l : values()) {
      if (l.getDialect() == d) {
        return l;
      }
    }
    return null;
  }

  /**
   * Climbs one step per call: FLOW.isAtLeast(ES5) goes FLOW, then ES6, then ES5 and returns true,
   * while ES6.isAtLeast(FLOW) reaches ES5 and returns false. Siblings such as NASHORN and FLOW are
   * not at least each other.
   */
  public boolean isAtLeast(@NotNull JSLanguageLevel level) {
    if (level == this) return true;
    switch (this) {
      case FLOW:
      case NASHORN:
        return ES6.isAtLeast(level);
      case ES6:
      case JS_1_8_5:
        return ES5.isAtLeast(level);
      case ES5:
        return false;
      default:
        // Reached only by a constant added without a case above.
        throw new IncompatibleClassChangeError();
    }
  }

  public boolean isES5Compatible() {
    return isAtLeast(ES5);
  }

  public boolean isES6Compatible() {
    return isAtLeast(ES6);
  }

  public boolean isXmlEnabled() {
    return getDialect().getOptionHolder().hasFeature(JSLanguageFeature.E4X);
  }

  /**
   * Exact id match comes first; then a null id gives DEFAULT, and an unknown id gives its
   * OBSOLETE_LEVELS replacement or DEFAULT, so the result is never null.
   */
  public static @NotNull JSLanguageLevel ofId(@Nullable String id) {
    for (JSLanguageLevel dialect : values()) {
      if (dialect.getId().equals(id)) return dialect;
    }
    if (id == null) return DEFAULT;
    return OBSOLETE_LEVELS.getOrDefault(id, DEFAULT);
  }

  /**
   * JS_1_8_5 is always left out, and NASHORN is kept only when PlatformUtils.isIntelliJ() is true;
   * ofId still accepts hidden ids.
   */
  public static @NotNull List<JSLanguageLevel> getVisibleLevels() {
    final List<JSLanguageLevel> result = new ArrayList<>(values().length);
    for (JSLanguageLevel level : values()) {
      if (level == JS_1_8_5) {
        continue;
      }
      if (!PlatformUtils.isIntelliJ() && level == NASHORN) {
        continue;
      }
      result.add(level);
    }
    return result;
  }

  /**
   * Fixed at ES6, the same level that OBSOLETE_LEVELS maps the old "JSX" id to.
   */
  public static @NotNull JSLanguageLevel getLevelForJSX() {
    return ES6;
  }
}
