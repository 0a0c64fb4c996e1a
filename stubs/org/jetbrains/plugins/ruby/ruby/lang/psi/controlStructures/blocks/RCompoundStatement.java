// Stand-in for the Ruby plug-in's RCompoundStatement: a sequence of statements (a body).
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RCompoundStatement extends RPsiElement {
}
