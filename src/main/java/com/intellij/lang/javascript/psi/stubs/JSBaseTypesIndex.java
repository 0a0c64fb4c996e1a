package com.intellij.lang.javascript.psi.stubs;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSNamespace;
import com.intellij.lang.javascript.psi.JSQualifiedName;
import com.intellij.lang.javascript.psi.types.JSContext;
import com.intellij.psi.stubs.StringStubIndexExtension;
import com.intellij.psi.stubs.StubIndexKey;
import org.jetbrains.annotations.NotNull;

/**
 * The types that extend a type, by the serialized base type: each entry is written as the qualified name, marked when it
 * stands for the static side.
 */
public final class JSBaseTypesIndex extends StringStubIndexExtension<JSElement> {
  public static final StubIndexKey<String, JSElement> KEY = StubIndexKey.createIndexKey("js.base.types.index");
  private static final String STATIC_PREFIX = "static:";

  @Override
  public @NotNull StubIndexKey<String, JSElement> getKey() {
    return KEY;
  }

  /** The namespace as the index writes it: its qualified name, with a mark for the static side. */
  public static @NotNull String serializeHierarchyElement(@NotNull JSNamespace namespace) {
    JSQualifiedName qualifiedName = namespace.getQualifiedName();
    String name = qualifiedName != null ? qualifiedName.getQualifiedName() : "";
    return namespace.getJSContext() == JSContext.STATIC ? STATIC_PREFIX + name : name;
  }
}
