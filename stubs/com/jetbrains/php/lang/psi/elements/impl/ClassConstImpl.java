// Stand-in for the PHP plug-in's ClassConstImpl: a class constant, the field kind declared with const.
package com.jetbrains.php.lang.psi.elements.impl;

import com.jetbrains.php.lang.psi.elements.Field;

public abstract class ClassConstImpl implements Field {
}
