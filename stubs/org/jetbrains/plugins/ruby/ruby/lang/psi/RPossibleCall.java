// Stand-in for the Ruby plug-in's RPossibleCall: a name in a Ruby tree that may be a method call.
package org.jetbrains.plugins.ruby.ruby.lang.psi;

public interface RPossibleCall extends RPsiElement {
}
