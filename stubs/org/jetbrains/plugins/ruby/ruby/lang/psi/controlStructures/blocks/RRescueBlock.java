// Stand-in for the Ruby plug-in's RRescueBlock: a rescue clause.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RRescueBlock extends RPsiElement {
}
