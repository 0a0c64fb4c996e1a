/*
 * Holds one immutable call or construct signature of a record type as a flag and a function type.
 * Equality, hashing and transformation all reduce to the flag plus the function type. A
 * transformation that leaves the function type unchanged, or turns it into something that is not a
 * function type, gives back the same instance.
 */
package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.JSType;
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory;
import com.intellij.util.Function;
import com.intellij.util.ProcessingContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.util.Objects;

/**
 * A call signature of a record type, or a construct signature (`new (...)`) when hasNew.
 */
public class CallSignatureImpl implements JSRecordType.CallSignature {
  private final boolean myHasNew;
  private final @NotNull JSFunctionType myFunctionType;

  public CallSignatureImpl(boolean hasNew, @NotNull JSFunctionType functionType) {
    myHasNew = hasNew;
    myFunctionType = functionType;
  }

  @Override
  public boolean hasNew() {
    return myHasNew;
  }

  @Override
  public @NotNull JSFunctionType getFunctionType() {
    return myFunctionType;
  }

  @Override
  public @NotNull JSRecordType.MemberSource getMemberSource() {
    // No declaration is recorded, so every call signature reports an empty member source.
    return JSRecordMemberSourceFactory.createEmptySource();
  }

  @Override
  public int getMemberHashCode() {
    // The hash is built from the same two parts that isEquivalentTo compares, so equivalent
    // signatures get equal hashes as long as equivalent function types hash alike.
    return Objects.hash(myHasNew, myFunctionType.hashCode());
  }

  @Override
  public boolean isEquivalentTo(@Nullable JSRecordType.TypeMember member, @Nullable ProcessingContext context, boolean allowResolve) {
    // Accepts any CallSignature implementation, not only this class; a null member fails the
    // instanceof test and gives false.
    return member instanceof JSRecordType.CallSignature &&
           myHasNew == ((JSRecordType.CallSignature)member).hasNew() &&
           myFunctionType.isEquivalentTo(((JSRecordType.CallSignature)member).getFunctionType(), context, allowResolve);
  }

  @Override
  public @NotNull JSRecordType.TypeMember copyTypeHierarchy(@NotNull Function<? super JSType, ? extends JSType> transformation) {
    JSType type = myFunctionType.transformTypeHierarchy(transformation);
    // Returns this when the transformed type is the identical object, or when it is no longer a
    // JSFunctionType and cannot be stored here. For example, a transformation that maps the
    // function type to a string type leaves the signature unchanged.
    return type == myFunctionType || !(type instanceof JSFunctionType) ? this : new CallSignatureImpl(myHasNew, (JSFunctionType)type);
  }
}
