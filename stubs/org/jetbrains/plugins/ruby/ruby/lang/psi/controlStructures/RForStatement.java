// Stand-in for the Ruby plug-in's RForStatement: a for loop.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

public interface RForStatement extends RBlockStatement {
}
