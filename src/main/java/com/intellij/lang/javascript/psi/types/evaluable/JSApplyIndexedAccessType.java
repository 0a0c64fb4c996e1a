package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.TypeScriptIndexedAccessJSTypeImpl;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * The type of an element access {@code o[i]} where o and i have the given types: o's member at i, as for the TypeScript
 * indexed access type; any where o has no such member.
 */
public final class JSApplyIndexedAccessType extends TypeScriptIndexedAccessJSTypeImpl implements JSCodeBasedType, JSEvaluableType {
  public JSApplyIndexedAccessType(@NotNull JSType objectType, @NotNull JSType indexType, @NotNull JSTypeSource source) {
    super(objectType, indexType, source);
  }

  /**
   * Read back by the type serializer: the object type, then the index type.
   */
  public JSApplyIndexedAccessType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source, inputStream);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType objectType = getObjectType().substitute(context);
    JSType indexType = getIndexType().substitute(context);
    if (objectType == null || indexType == null) return null;
    JSType member = getMemberType(objectType, indexType, getSource());
    return member != null ? member : JSAnyType.get(getSource());
  }

  @Override
  protected @NotNull JSType copyWith(@NotNull JSType objectType, @NotNull JSType indexType, @NotNull JSTypeSource source) {
    return new JSApplyIndexedAccessType(objectType, indexType, source);
  }
}
