package com.intellij.lang.javascript.validation.fixes;

import com.intellij.lang.javascript.JSTokenTypes;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeList;
import com.intellij.lang.javascript.psi.ecmal4.JSAttributeListOwner;

import java.util.EnumSet;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The modifiers a generated member gets, read from the member it is generated from and then
 * adjusted: written out as the text before the member's name.
 */
public class JSAttributeListWrapper {
  @Nullable private JSAttributeList.AccessType myAccessType;
  private final EnumSet<JSAttributeList.ModifierType> myModifiers = EnumSet.noneOf(JSAttributeList.ModifierType.class);

  /**
   * Only an access keyword written in the list is taken over, so a member without one stays
   * without one.
   */
  public JSAttributeListWrapper(@Nullable JSAttributeListOwner owner) {
    JSAttributeList list = owner == null ? null : owner.getAttributeList();
    if (list == null) return;
    if (list.getNode().findChildByType(JSTokenTypes.ACCESS_MODIFIERS) != null) {
      myAccessType = list.getAccessType();
    }
    for (JSAttributeList.ModifierType modifier : JSAttributeList.ModifierType.values()) {
      if (list.hasModifier(modifier)) {
        myModifiers.add(modifier);
      }
    }
  }

  public void overrideModifier(@NotNull JSAttributeList.ModifierType modifier, boolean value) {
    if (value) {
      myModifiers.add(modifier);
    }
    else {
      myModifiers.remove(modifier);
    }
  }

  public void removeAccessModifier() {
    myAccessType = null;
  }

  /**
   * The access keyword first, then the other modifiers, each followed by a space; empty when
   * there are none. A package-local access has no keyword of its own and is left out.
   */
  @NotNull
  public String getText() {
    StringBuilder result = new StringBuilder();
    if (myAccessType != null && myAccessType != JSAttributeList.AccessType.PACKAGE_LOCAL) {
      result.append(myAccessType.name().toLowerCase(Locale.ROOT)).append(' ');
    }
    for (JSAttributeList.ModifierType modifier : myModifiers) {
      result.append(modifier.name().toLowerCase(Locale.ROOT)).append(' ');
    }
    return result.toString();
  }
}
