// Stand-in for the C/C++ plug-in's NameSuggestionContributor: marks a completion contributor that suggests names.
package com.jetbrains.cidr.lang.editor.completion;

public interface NameSuggestionContributor {
}
