/*
 * Finds a node's enclosing source file by walking parent links.
 */
package com.intellij.lang.typescript.tsc.gen

fun getSourceFileOfNode(_node: Node?): SourceFile? {
    var node: Node? = _node
    while (node != null && node.kind != SyntaxKindValues.SourceFile) {
        node = node.parent
    }
    // A null input or a root of another kind yields null.
    return node as? SourceFile
}
