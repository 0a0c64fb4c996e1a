// Stand-in for the C/C++ plug-in's OCIncludeDirective: an #include line.
package com.jetbrains.cidr.lang.psi;

public interface OCIncludeDirective extends OCElement {
}
