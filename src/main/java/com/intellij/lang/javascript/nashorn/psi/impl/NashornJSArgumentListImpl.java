/*
 * Argument-list PSI element bound to the Nashorn ARGUMENT_LIST element type, which the Nashorn
 * expression parser assigns to argument lists.
 */
package com.intellij.lang.javascript.nashorn.psi.impl;

import com.intellij.lang.javascript.nashorn.NashornJSElementTypes;
import com.intellij.lang.javascript.psi.impl.JSArgumentListImpl;

public final class NashornJSArgumentListImpl extends JSArgumentListImpl implements NashornJSArgumentList {
  public NashornJSArgumentListImpl() {
    super(NashornJSElementTypes.ARGUMENT_LIST);
  }
}
