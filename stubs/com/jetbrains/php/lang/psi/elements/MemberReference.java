// Stand-in for the PHP plug-in's MemberReference: a reference to a member of a class ($a->b, A::b).
package com.jetbrains.php.lang.psi.elements;

public interface MemberReference extends PhpReference {
}
