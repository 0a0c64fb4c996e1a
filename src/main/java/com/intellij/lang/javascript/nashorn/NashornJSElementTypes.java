package com.intellij.lang.javascript.nashorn;

import com.intellij.lang.javascript.JSElementType;
import com.intellij.psi.tree.IElementType;

/**
 * Element types of the Nashorn extensions: heredoc strings and the argument list of a call that
 * takes a trailing function.
 */
public interface NashornJSElementTypes {
  IElementType HEREDOC = new JSElementType("NASHORN_HEREDOC");
  IElementType ARGUMENT_LIST = new JSElementType("NASHORN_ARGUMENT_LIST");
}
