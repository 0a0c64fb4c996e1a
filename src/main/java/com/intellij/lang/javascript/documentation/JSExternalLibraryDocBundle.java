package com.intellij.lang.javascript.documentation;

import java.util.ArrayList;
import java.util.List;
import java.util.ResourceBundle;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the documentation of known JavaScript libraries lives on the web, read from messages/JSExternalLibraryDocBundle.properties.
 * A library is a base key with "base.&lt;key&gt;.url", "base.&lt;key&gt;.prefix", "base.&lt;key&gt;.rules",
 * "base.&lt;key&gt;.lowercase" and "base.&lt;key&gt;.patterns" entries; "&lt;key&gt;.&lt;element FQN&gt;" gives an element's page directly.
 */
public final class JSExternalLibraryDocBundle {
  @NonNls private static final String BUNDLE = "messages.JSExternalLibraryDocBundle";
  @NonNls private static final String BASE = "base.";

  private JSExternalLibraryDocBundle() {
  }

  private static @NotNull ResourceBundle getBundle() {
    return ResourceBundle.getBundle(BUNDLE);
  }

  private static @Nullable String get(@NotNull String key) {
    ResourceBundle bundle = getBundle();
    return bundle.containsKey(key) ? bundle.getString(key) : null;
  }

  /** The base key of the library whose documentation is at the given base URL; null for an unknown URL. */
  public static @Nullable String getBaseURLKey(@NotNull String baseUrl) {
    for (String baseKey : getBaseKeys(".url")) {
      if (baseUrl.equals(get(BASE + baseKey + ".url"))) return baseKey;
    }
    return null;
  }

  /** The page of one element, where the bundle names it directly. */
  public static @Nullable String getElementUrl(@NotNull String baseKey, @NotNull String elementFQN) {
    return get(baseKey + "." + elementFQN);
  }

  public static @NotNull String getPrefix(@NotNull String baseKey) {
    String prefix = get(BASE + baseKey + ".prefix");
    return prefix != null ? prefix : "";
  }

  /** The ';'-separated rules that turn an element FQN into a page path; "" when there are none. */
  public static @NotNull String getRules(@NotNull String baseKey) {
    String rules = get(BASE + baseKey + ".rules");
    return rules != null ? rules : "";
  }

  public static boolean isLowerCase(@NotNull String baseKey) {
    return Boolean.parseBoolean(get(BASE + baseKey + ".lowercase"));
  }

  /** The base keys of the libraries that name URL patterns. */
  public static @NotNull List<String> getBasePatternKeys() {
    return getBaseKeys(".patterns");
  }

  /** The ';'-separated regular expressions of the library's URLs. */
  public static @Nullable String getPatterns(@NotNull String baseKey) {
    return get(BASE + baseKey + ".patterns");
  }

  private static @NotNull List<String> getBaseKeys(@NotNull String suffix) {
    List<String> result = new ArrayList<>();
    for (String key : getBundle().keySet()) {
      if (key.startsWith(BASE) && key.endsWith(suffix)) result.add(key.substring(BASE.length(), key.length() - suffix.length()));
    }
    return result;
  }
}
