package com.intellij.lang.javascript.modules;

import com.intellij.lang.javascript.DialectOptionHolder;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The members every object has from Object.prototype (toString, hasOwnProperty...): such a member name tells nothing of the
 * object it is read from.
 */
public final class JsDefinedInObject {
  private static final Set<String> OBJECT_PROTOTYPE_MEMBERS = Set.of(
    "constructor", "hasOwnProperty", "isPrototypeOf", "propertyIsEnumerable", "toLocaleString", "toString", "valueOf",
    "__proto__", "__defineGetter__", "__defineSetter__", "__lookupGetter__", "__lookupSetter__");

  private JsDefinedInObject() {
  }

  /**
   * Whether Object.prototype defines the name; it is the same in every dialect.
   */
  public static boolean isPredefined(@NotNull String name, @Nullable DialectOptionHolder dialect) {
    return OBJECT_PROTOTYPE_MEMBERS.contains(name);
  }
}
