// Stand-in for the Ruby plug-in's RInstanceVariable: an instance variable such as @name.
package org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields;

public interface RInstanceVariable extends RField {
}
