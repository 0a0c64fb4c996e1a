// Stand-in for the Go plug-in's GoConstDefinition: a constant name being defined.
package com.goide.psi;

public interface GoConstDefinition extends GoVarOrConstDefinition {
}
