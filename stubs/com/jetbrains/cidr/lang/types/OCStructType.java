// Stand-in for the C/C++ plug-in's OCStructType: the type of a struct, class, union or enum.
package com.jetbrains.cidr.lang.types;

public abstract class OCStructType extends OCType {
}
