// Stand-in for the C/C++ plug-in's OCTemplateArgumentList: the <...> arguments of a template specialization.
package com.jetbrains.cidr.lang.psi;

public interface OCTemplateArgumentList extends OCElement {
}
