// Stand-in for the Go plug-in's GoStatementsHolder: an element holding a list of statements (a block, a case clause).
package com.goide.psi;

public interface GoStatementsHolder extends GoCompositeElement {
}
