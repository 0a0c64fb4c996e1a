// Stand-in for the Go plug-in's GoVarOrConstDefinition: a variable or constant name being defined.
package com.goide.psi;

public interface GoVarOrConstDefinition extends GoNamedElement {
}
