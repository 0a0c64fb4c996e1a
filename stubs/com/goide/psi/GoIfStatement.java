// Stand-in for the Go plug-in's GoIfStatement: an if statement.
package com.goide.psi;

public interface GoIfStatement extends GoStatement {
}
