// Stand-in for the Ruby plug-in's RMethodSymbol: the symbol of a Ruby method.
package org.jetbrains.plugins.ruby.ruby.codeInsight.symbols.structure;

public interface RMethodSymbol extends Symbol {
}
