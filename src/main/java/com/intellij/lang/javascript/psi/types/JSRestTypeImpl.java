/*
 * Represents a rest parameter type as an inner type plus a const flag. The flag takes part in
 * serialization, equivalence and hashing, but not in the type text. Assignability, visiting and
 * transformation all pass through to the inner type.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.text.CharacterIterator;

/**
 * The type of a rest parameter; see {@link JSRestType}. A rest parameter of a {@code const} type parameter keeps the literal
 * types of its arguments.
 */
public final class JSRestTypeImpl extends JSTypeBaseImpl implements JSRestType {
  private final @NotNull JSType myInnerType;
  private final boolean myConst;

  public JSRestTypeImpl(@NotNull JSType innerType, @NotNull JSTypeSource source, boolean isConst) {
    super(source);
    myInnerType = innerType;
    myConst = isConst;
  }

  /**
   * Read back by the type serializer: the inner type, then the const flag.
   */
  public JSRestTypeImpl(@NotNull JSTypeSource source, @NotNull CharacterIterator inputStream) {
    super(source);
    myInnerType = JSTypeSerializer.TYPE_SERIALIZER.read(source, inputStream);
    // Reads in the same order serialize writes: the inner type first, then the flag.
    myConst = JSTypeSerializer.readBoolean(inputStream);
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    JSTypeSerializer.TYPE_SERIALIZER.write(myInnerType, outputStream);
    JSTypeSerializer.writeBoolean(myConst, outputStream);
  }

  @Override
  public @NotNull JSType getInnerType() {
    return myInnerType;
  }

  /**
   * The type the arguments are collected into: the inner type without its alias and decoration wrappers.
   */
  public @NotNull JSType getIterableType() {
    return JSTypeUtils.unwrapType(myInnerType);
  }

  public boolean isConst() {
    return myConst;
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    // Prints ...T; the const flag does not appear in the text.
    builder.append("...");
    myInnerType.buildTypeText(format, builder);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myInnerType.accept(visitor);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType innerType = myInnerType.transformTypeHierarchy(childTransform);
    // The same instance is returned when neither the inner type nor the source changed, and the
    // const flag carries over to a copy.
    return innerType == myInnerType && newSource == getSource() ? this : new JSRestTypeImpl(innerType, newSource, myConst);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSRestTypeImpl(myInnerType, source, myConst);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Another rest type is unwrapped before the check, so ...string against ...string compares
    // string with string. Any other type is compared directly with the inner type.
    JSType other = elementType instanceof JSRestType ? ((JSRestType)elementType).getInnerType() : elementType;
    return myInnerType.isDirectlyAssignableType(other, processingContext);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext context, boolean allowResolve) {
    JSRestTypeImpl other = (JSRestTypeImpl)type;
    return myConst == other.myConst && myInnerType.isEquivalentTo(other.myInnerType, context, allowResolve);
  }

  @Override
  protected int hashCodeImpl() {
    // An inner hash h gives 31h+1 for a const rest type and 31h otherwise.
    return 31 * myInnerType.hashCode() + (myConst ? 1 : 0);
  }
}
