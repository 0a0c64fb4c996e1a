// Stand-in for the host platform's FileASTNode: the root node of a file's syntax tree.
package com.intellij.lang;

public interface FileASTNode extends ASTNode {
}
