// Stand-in for the Go plug-in's GoStatement: a Go statement.
package com.goide.psi;

public interface GoStatement extends GoCompositeElement {
}
