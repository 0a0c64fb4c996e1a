// Stand-in for the Ruby plug-in's RCodeBlock: a block passed to a call (braces or do ... end).
package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RCodeBlock extends RPsiElement {
}
