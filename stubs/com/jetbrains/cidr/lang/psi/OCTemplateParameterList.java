// Stand-in for the C/C++ plug-in's OCTemplateParameterList: the template<...> parameters of a declaration.
package com.jetbrains.cidr.lang.psi;

public interface OCTemplateParameterList extends OCElement {
}
