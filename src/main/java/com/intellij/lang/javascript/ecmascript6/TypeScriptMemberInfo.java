package com.intellij.lang.javascript.ecmascript6;

import com.intellij.lang.javascript.psi.JSElement;
import com.intellij.lang.javascript.psi.JSRecordType;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A member that a class must have because of a base it extends or implements (an interface, an abstract class, a type
 * alias), with the element that declares it and what is wrong with the class's own version of it.
 */
public final class TypeScriptMemberInfo {
  public enum Kind {
    /** The class has no member of the name. */
    UNIMPLEMENTED,
    /** The class has the member, but its type or optionality doesn't fit the base's. */
    INCOMPATIBLE
  }

  private final @Nullable JSRecordType.TypeMember myMember;
  private final @NotNull JSElement myElement;
  private final @NotNull Kind myKind;

  public TypeScriptMemberInfo(@Nullable JSRecordType.TypeMember member, @NotNull JSElement element, @NotNull Kind kind) {
    myMember = member;
    myElement = element;
    myKind = kind;
  }

  /** A member the class has yet to implement. */
  public static @NotNull TypeScriptMemberInfo create(@Nullable JSRecordType.TypeMember member, @NotNull JSElement element) {
    return create(member, element, Kind.UNIMPLEMENTED);
  }

  public static @NotNull TypeScriptMemberInfo create(@Nullable JSRecordType.TypeMember member,
                                                     @NotNull JSElement element,
                                                     @NotNull Kind kind) {
    return new TypeScriptMemberInfo(member, element, kind);
  }

  /** The member as the base's type has it; null where only the declaring element is known. */
  public @Nullable JSRecordType.TypeMember getMember() {
    return myMember;
  }

  /** The element of the base that declares the member. */
  public @NotNull JSElement getElement() {
    return myElement;
  }

  public @NotNull Kind getKind() {
    return myKind;
  }
}
