// Stand-in for the Go plug-in's GoMethodSpec: a method of an interface type.
package com.goide.psi;

public interface GoMethodSpec extends GoNamedElement, GoSignatureOwner {
}
