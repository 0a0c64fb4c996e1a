// Stand-in for the Go plug-in's GoVarSpec: one spec of a var declaration.
package com.goide.psi;

public interface GoVarSpec extends GoVarOrConstSpec {
}
