// Stand-in for the Go plug-in's GoVarDefinition: a variable name being defined.
package com.goide.psi;

public interface GoVarDefinition extends GoVarOrConstDefinition {
}
