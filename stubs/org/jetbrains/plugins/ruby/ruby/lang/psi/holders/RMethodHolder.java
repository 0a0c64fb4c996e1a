// Stand-in for the Ruby plug-in's RMethodHolder: an element whose body may define methods (a class, module or singleton class).
package org.jetbrains.plugins.ruby.ruby.lang.psi.holders;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RMethodHolder extends RPsiElement {
}
