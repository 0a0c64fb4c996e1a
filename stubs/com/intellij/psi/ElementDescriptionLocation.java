// Stand-in for the host platform's ElementDescriptionLocation: where an element's description is shown (usage view, delete dialog, ...).
package com.intellij.psi;

public abstract class ElementDescriptionLocation {
}
