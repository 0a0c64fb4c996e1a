// Stand-in for the Go plug-in's GoConstSpec: one spec of a const declaration.
package com.goide.psi;

public interface GoConstSpec extends GoVarOrConstSpec {
}
