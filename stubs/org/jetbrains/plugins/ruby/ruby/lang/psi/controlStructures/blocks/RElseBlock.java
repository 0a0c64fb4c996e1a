// Stand-in for the Ruby plug-in's RElseBlock: the else branch of a statement.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RElseBlock extends RPsiElement {
}
