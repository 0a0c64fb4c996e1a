// Stand-in for the Ruby plug-in's RBlockStatement: a statement with a body (if, while, case ...).
package org.jetbrains.plugins.ruby.ruby.lang.psi.controlStructures;

import org.jetbrains.plugins.ruby.ruby.lang.psi.RPsiElement;

public interface RBlockStatement extends RPsiElement {
}
