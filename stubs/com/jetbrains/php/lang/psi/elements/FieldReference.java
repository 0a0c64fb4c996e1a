// Stand-in for the PHP plug-in's FieldReference: a reference to a field ($a->b).
package com.jetbrains.php.lang.psi.elements;

public interface FieldReference extends MemberReference {
}
