// Stand-in for the Ruby plug-in's RUnlessStatement: an unless statement.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

public interface RUnlessStatement extends RBlockStatement {
}
