package com.intellij.lang.javascript.psi.e4x.impl;

import com.intellij.lang.javascript.JSElementTypes;
import com.intellij.lang.javascript.psi.impl.JSArgumentListImpl;

/**
 * Argument list of an E4X filter query (the parenthesized part of {@code xml.(condition)}); it
 * always has the E4X filter query element type.
 */
public class JSE4XFilterQueryArgumentListImpl extends JSArgumentListImpl {
  public JSE4XFilterQueryArgumentListImpl() {
    super(JSElementTypes.E4X_FILTER_QUERY_ARGUMENT_LIST);
  }
}
