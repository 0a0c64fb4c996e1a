// Stand-in for the Go plug-in's GoBlock: a braced block of statements.
package com.goide.psi;

public interface GoBlock extends GoStatementsHolder {
}
