/*
 * Pairs two types: the alias, which answers assignability and the record shape, and the original
 * type, which alone supplies the shown text. Both take part in serializing, hashing, equivalence,
 * visiting and transforming, always alias first. A new field therefore has to be added to each of
 * those methods.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import java.util.Objects;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A type written under an alias name: it is shown as the original type (the alias reference) and compared and assigned as
 * the aliased type.
 */
public final class JSAliasTypeImpl extends JSTypeBaseImpl {
  private final JSType myAlias;
  private final JSType myOriginalType;

  public JSAliasTypeImpl(@NotNull JSType alias, @NotNull JSType originalType, @NotNull JSTypeSource source) {
    super(source);
    myAlias = alias;
    myOriginalType = originalType;
  }

  public @NotNull JSType getAlias() {
    return myAlias;
  }

  public @NotNull JSType getOriginalType() {
    return myOriginalType;
  }

  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    // The alias is written before the original type, so whatever reads this type back must take
    // them in that order.
    JSTypeSerializer.TYPE_SERIALIZER.write(myAlias, outputStream);
    JSTypeSerializer.TYPE_SERIALIZER.write(myOriginalType, outputStream);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    myOriginalType.buildTypeText(format, builder);
  }

  @Override
  protected int hashCodeImpl() {
    return Objects.hash(myAlias, myOriginalType);
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Only the alias is asked about assignability, so the original type never affects what this
    // type accepts.
    return myAlias.isDirectlyAssignableType(elementType, processingContext);
  }

  @Override
  protected boolean isEquivalentToWithSameClass(@NotNull JSType type, @Nullable ProcessingContext processingContext, boolean allowResolve) {
    JSAliasTypeImpl other = (JSAliasTypeImpl)type;
    return myAlias.isEquivalentTo(other.myAlias, processingContext, allowResolve) &&
           myOriginalType.isEquivalentTo(other.myOriginalType, processingContext, allowResolve);
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform,
                                              @NotNull JSTypeSource newSource) {
    JSType alias = myAlias.transformTypeHierarchy(childTransform);
    JSType originalType = myOriginalType.transformTypeHierarchy(childTransform);
    // These are identity checks: when neither part changed, this same instance comes back and
    // untouched hierarchies stay shared. In that case newSource is not applied.
    if (alias == myAlias && originalType == myOriginalType) {
      return this;
    }
    return new JSAliasTypeImpl(alias, originalType, newSource);
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    return new JSAliasTypeImpl(myAlias, myOriginalType, source);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    myAlias.accept(visitor);
    myOriginalType.accept(visitor);
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    // The record shape comes from the alias, as assignability does, not from the original type.
    return myAlias.asRecordType();
  }
}
