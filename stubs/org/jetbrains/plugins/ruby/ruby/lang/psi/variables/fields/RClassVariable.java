// Stand-in for the Ruby plug-in's RClassVariable: a class variable such as @@count.
package org.jetbrains.plugins.ruby.ruby.lang.psi.variables.fields;

public interface RClassVariable extends RField {
}
