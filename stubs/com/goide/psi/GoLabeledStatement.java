// Stand-in for the Go plug-in's GoLabeledStatement: a labeled statement.
package com.goide.psi;

public interface GoLabeledStatement extends GoStatement {
}
