// Stand-in for the C/C++ plug-in's CidrToolEnvironment: the toolchain environment a CMake profile runs in.
package com.jetbrains.cidr.lang.toolchains;

public class CidrToolEnvironment {
}
