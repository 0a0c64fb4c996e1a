package com.intellij.lang.javascript.psi;

import com.intellij.openapi.util.UserDataHolder;

/**
 * State of one substitution of generic parameters through a type hierarchy; keeps its flags as user data.
 */
public interface JSTypeSubstitutionContext extends UserDataHolder {
}
