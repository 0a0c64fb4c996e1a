// Stand-in for the Ruby plug-in's RIfStatement: an if statement with its elsif and else blocks.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

public interface RIfStatement extends RBlockStatement {
}
