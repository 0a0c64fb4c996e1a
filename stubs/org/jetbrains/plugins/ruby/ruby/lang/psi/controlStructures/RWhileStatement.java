// Stand-in for the Ruby plug-in's RWhileStatement: a while loop.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

public interface RWhileStatement extends RBlockStatement {
}
