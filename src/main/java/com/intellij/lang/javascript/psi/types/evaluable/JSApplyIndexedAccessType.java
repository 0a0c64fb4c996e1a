package com.intellij.lang.javascript.psi.types.evaluable;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeSubstitutionContext;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.types.JSAnyType;
import com.intellij.lang.javascript.psi.types.JSCodeBasedType;
import com.intellij.lang.javascript.psi.types.JSEvaluableType;
import com.intellij.lang.javascript.psi.types.JSRecursiveTypeVisitor;
import com.intellij.lang.javascript.psi.types.JSTypeBaseImpl;
import com.intellij.lang.javascript.psi.types.JSTypeSerializer;
import com.intellij.lang.javascript.psi.types.JSTypeSource;
import com.intellij.lang.javascript.psi.types.TypeScriptIndexedAccessJSTypeImpl;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * The type of an element access {@code o[i]} where o and i have the given types: o's member at i, as for the TypeScript
 * indexed access type; any where o has no such member.
 */
public final class JSApplyIndexedAccessType extends JSTypeBaseImpl implements JSCodeBasedType, JSEvaluableType {
  private final @NotNull JSType myObjectType;
  private final @NotNull JSType myIndexType;

  public JSApplyIndexedAccessType(@NotNull JSType objectType, @NotNull JSType indexType, @NotNull JSTypeSource source) {
    super(source);
    myObjectType = objectType;
    myIndexType = indexType;
  }

  /**
   * Read back by the type serializer: the object type, then the index type.
   */
  public JSApplyIndexedAccessType(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myObjectType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    myIndexType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myObjectType, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myIndexType, outputStream);
  }

  @Override
  protected @Nullable JSType substituteImpl(@NotNull JSTypeSubstitutionContext context) {
    JSType objectType = myObjectType.substitute(context);
    JSType indexType = myIndexType.substitute(context);
    if (objectType == null || indexType == null) return null;
    JSType member = TypeScriptIndexedAccessJSTypeImpl.getMemberType(objectType, indexType, getSource());
    return member != null ? member : JSAnyType.get(getSource());
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    myObjectType.buildTypeText(format, builder);
    builder.append("[");
    myIndexType.buildTypeText(format, builder);
    builder.append("]");
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myObjectType.accept(visitor);
    myIndexType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType objectType = myObjectType.transformTypeHierarchy(childTransform);
    JSType indexType = myIndexType.transformTypeHierarchy(childTransform);
    return objectType == myObjectType && indexType == myIndexType && newSource == getSource()
           ? this : new JSApplyIndexedAccessType(objectType, indexType, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSApplyIndexedAccessType(myObjectType, myIndexType, source);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSApplyIndexedAccessType other = (JSApplyIndexedAccessType)type;
    return myObjectType.isEquivalentTo(other.myObjectType, context, allowResolve) &&
           myIndexType.isEquivalentTo(other.myIndexType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    return myObjectType.hashCode() * 31 + myIndexType.hashCode();
  }
}
