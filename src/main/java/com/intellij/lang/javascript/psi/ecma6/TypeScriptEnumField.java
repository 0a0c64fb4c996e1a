package com.intellij.lang.javascript.psi.ecma6;

import com.intellij.lang.javascript.psi.JSField;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * PSI of a member of a enum ({@code Red = 1} in {@code enum Color { Red = 1 }}).
 */
public interface TypeScriptEnumField extends JSField {
  /**
   * The enum that declares the member.
   */
  @Nullable TypeScriptEnum getOwner();

  /**
   * The member's value: its string or number, written or counted on from the member before.
   */
  @NotNull EnumConstantValue getConstantValue();
}
