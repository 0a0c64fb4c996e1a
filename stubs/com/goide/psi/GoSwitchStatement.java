// Stand-in for the Go plug-in's GoSwitchStatement: a switch statement.
package com.goide.psi;

public interface GoSwitchStatement extends GoStatement {
}
