// Stand-in for the Ruby plug-in's RWhenCase: a when branch of a case statement.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

public interface RWhenCase extends RBlockStatement {
}
