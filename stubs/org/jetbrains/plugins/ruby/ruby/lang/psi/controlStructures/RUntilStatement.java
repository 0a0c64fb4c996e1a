// Stand-in for the Ruby plug-in's RUntilStatement: an until loop.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

public interface RUntilStatement extends RBlockStatement {
}
