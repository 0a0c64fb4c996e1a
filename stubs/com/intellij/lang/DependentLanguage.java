// Stand-in for the host platform's DependentLanguage: marks a language that exists only inside files of another.
package com.intellij.lang;

public interface DependentLanguage {
}
