// Stand-in for the C/C++ plug-in's OCMacroParameterImpl: the tree element of a macro parameter.
package com.jetbrains.cidr.lang.psi.impl;

import com.jetbrains.cidr.lang.psi.OCMacroParameter;

public abstract class OCMacroParameterImpl implements OCMacroParameter {
}
