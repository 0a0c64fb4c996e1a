// Stand-in for the Ruby plug-in's RElsifBlock: the elsif branch of an if statement.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RElsifBlock extends RPsiElement {
}
