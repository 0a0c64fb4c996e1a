// Stand-in for the host platform's IStrongWhitespaceHolderElementType: marks element types whose whitespace belongs to them.
package com.intellij.psi.tree;

public interface IStrongWhitespaceHolderElementType {
}
