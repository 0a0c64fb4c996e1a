// Stand-in for the web-symbols plug-in's web-types "source" entry: a symbol export or a file offset, told apart by its properties.
package com.intellij.webSymbols.webTypes.json;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.DEDUCTION)
@JsonSubTypes({@JsonSubTypes.Type(SourceSymbol.class), @JsonSubTypes.Type(SourceFileOffset.class)})
public abstract class SourceBase {
}
