/*
 * Models TypeScript's polymorphic `this` type, optionally tied to an owner type that stands in for
 * it once known. Substitution, record conversion and assignability all defer to the owner when
 * there is one. Without an owner it substitutes to `any`, and assignability falls back to the base
 * class. Every instance shares the one generic id "this", and equality and hashing look only at
 * the owner.
 */
package com.intellij.lang.javascript.psi.types;

import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.JSTypeTextBuilder;
import com.intellij.lang.javascript.psi.JSTypeUtils;
import com.intellij.lang.javascript.psi.JSTypeWithIncompleteSubstitution;
import com.intellij.lang.javascript.psi.types.evaluable.JSThisType;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;

import java.text.CharacterIterator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class TypeScriptGenericThisTypeImpl extends JSTypeBaseImpl implements JSTypeWithIncompleteSubstitution {
  /**
   * Returned both by createThisTypeGenericId, whatever qualifier is passed, and by getGenericId,
   * so every `this` type maps to the same substitution key.
   */
  public static final JSTypeSubstitutor.StringGenericId THIS_TYPE_GENERIC_ID = new JSTypeSubstitutor.StringGenericId("this");

  private final @Nullable JSType myOwnerType;

  public static @NotNull JSTypeGenericId createThisTypeGenericId(@SuppressWarnings("unused") @NotNull JSType qualifierType) {
    return THIS_TYPE_GENERIC_ID;
  }

  public TypeScriptGenericThisTypeImpl(@NotNull JSTypeSource source, @Nullable JSType ownerType) {
    super(source);
    myOwnerType = ownerType;
  }

  TypeScriptGenericThisTypeImpl(@NotNull JSTypeSource source, @NotNull final CharacterIterator inputStream) {
    super(source);
    myOwnerType = null;
  }


  @Override
  public void serialize(@NotNull StringBuilder outputStream) {
    super.serialize(outputStream);
  }

  @Override
  public void acceptChildren(@NotNull JSRecursiveTypeVisitor visitor) {
    // no op
  }

  @Override
  protected @NotNull JSType copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> childTransform, @NotNull JSTypeSource newSource) {
    // If the transform hands back the very same owner instance, this object is reused and
    // newSource is not applied.
    JSType ownerType = JSTypeUtils.transformTypeHierarchySafe(myOwnerType, childTransform);
    if (myOwnerType == ownerType) {
      return this;
    }
    return new TypeScriptGenericThisTypeImpl(newSource, ownerType);
  }

  @Override
  protected void buildTypeTextImpl(@NotNull TypeTextFormat format, @NotNull JSTypeTextBuilder builder) {
    builder.append("this");
  }

  @Override
  protected int hashCodeImpl() {
    // With no owner, the hash is a constant, which keeps it consistent with equality
    // where two null owners are equal.
    return myOwnerType == null ? 0 : myOwnerType.hashCode();
  }

  @Override
  protected boolean isDirectlyAssignableTypeImpl(@NotNull JSType elementType, @NotNull ProcessingContext processingContext) {
    // Any two `this` types accept each other whatever their owners are; only other types reach the
    // owner check below.
    if (elementType instanceof TypeScriptGenericThisTypeImpl) {
      return true;
    }

    final JSType substitute = myOwnerType;
    if (substitute != null) {
      return substitute.isDirectlyAssignableType(elementType, processingContext);
    }

    return super.isDirectlyAssignableTypeImpl(elementType, processingContext);
  }

  @Override
  public boolean isEquivalentToWithSameClass(@NotNull JSType type,
                                             @Nullable ProcessingContext processingContext,
                                             boolean allowResolve) {
    // Identical owners, including two null owners, are equivalent. If exactly one owner is null
    // they are not. Otherwise the owners are compared with the given context and resolve flag.
    JSType other = ((TypeScriptGenericThisTypeImpl)type).myOwnerType;
    if (myOwnerType == other) return true;

    return myOwnerType == null || other == null
           ? false
           : myOwnerType.isEquivalentTo(other, processingContext, allowResolve)
      ;
  }

  @Override
  protected @NotNull JSType copyWithNewSource(@NotNull JSTypeSource source) {
    // A JavaScript source yields the plain JS this type, which carries no owner. Any other source
    // keeps the owner.
    return source.isJavaScript() ? new JSThisType(source) : new TypeScriptGenericThisTypeImpl(source, myOwnerType);
  }

  public JSTypeSubstitutor.StringGenericId getGenericId() {
    return THIS_TYPE_GENERIC_ID;
  }

  @Override
  public @NotNull JSType substituteCompletely() {
    // For example, an owner of Foo substitutes to Foo, while a missing owner gives `any` with this
    // type's own source.
    JSType ownerType = this.myOwnerType;
    if (ownerType != null) {
      return ownerType;
    }
    return JSAnyType.get(getSource());
  }

  @Override
  protected @NotNull JSRecordType asRecordTypeNoCache() {
    // The record view is that of the substituted type, so the owner's members appear here, and
    // with no owner it is the record view of `any`.
    return substituteCompletely().asRecordType();
  }

  public @Nullable JSType getOwnerType() {
    return myOwnerType;
  }
}
