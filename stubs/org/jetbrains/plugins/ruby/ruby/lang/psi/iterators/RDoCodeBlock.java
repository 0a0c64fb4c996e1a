// Stand-in for the Ruby plug-in's RDoCodeBlock: a do ... end block passed to a call.
package org.jetbrains.plugins.ruby.ruby.lang.psi.iterators;

public interface RDoCodeBlock extends RCodeBlock {
}
