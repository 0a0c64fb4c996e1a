// Stand-in for the platform's DocumentationTarget: something documentation can be shown for.
package com.intellij.platform.backend.documentation;

public interface DocumentationTarget {
}
