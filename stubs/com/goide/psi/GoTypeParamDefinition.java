// Stand-in for the Go plug-in's GoTypeParamDefinition: a type parameter name.
package com.goide.psi;

public interface GoTypeParamDefinition extends GoNamedElement {
}
