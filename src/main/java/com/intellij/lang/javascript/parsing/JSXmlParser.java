/*
 * The contract for spotting an XML tag's first token and parsing a tag against a stack of names,
 * with DUMMY, whose two methods always return false.
 */
package com.intellij.lang.javascript.parsing;

import com.intellij.psi.tree.IElementType;
import com.intellij.util.containers.Stack;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface JSXmlParser {

  boolean isXmlTagStart(@Nullable final IElementType currentToken);

  boolean parseTag(@NotNull final Stack<String> names);

  JSXmlParser DUMMY = new JSXmlParser() {
    @Override
    public boolean isXmlTagStart(@Nullable IElementType currentToken) {
      return false;
    }

    @Override
    public boolean parseTag(@NotNull Stack<String> names) {
      return false;
    }
  };
}
