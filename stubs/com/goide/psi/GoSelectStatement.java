// Stand-in for the Go plug-in's GoSelectStatement: a select statement.
package com.goide.psi;

public interface GoSelectStatement extends GoStatement {
}
