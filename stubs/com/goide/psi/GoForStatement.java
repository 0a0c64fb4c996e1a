// Stand-in for the Go plug-in's GoForStatement: a for statement.
package com.goide.psi;

public interface GoForStatement extends GoStatement {
}
