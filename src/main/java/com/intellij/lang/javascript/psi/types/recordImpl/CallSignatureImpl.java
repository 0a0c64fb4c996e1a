package com.intellij.lang.javascript.psi.types.recordImpl;

import com.intellij.lang.javascript.psi.JSFunctionType;
import com.intellij.lang.javascript.psi.JSRecordType;
import com.intellij.lang.javascript.psi.types.JSRecordMemberSourceFactory;
import org.jetbrains.annotations.NotNull;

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
    return JSRecordMemberSourceFactory.createEmptySource();
  }

  @Override
  public int getMemberHashCode() {
    return Objects.hash(myHasNew, myFunctionType.hashCode());
  }
}
