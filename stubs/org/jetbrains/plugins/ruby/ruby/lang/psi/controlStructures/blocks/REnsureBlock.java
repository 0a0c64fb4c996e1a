// Stand-in for the Ruby plug-in's REnsureBlock: the ensure part of a begin block.
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures.blocks;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface REnsureBlock extends RPsiElement {
}
