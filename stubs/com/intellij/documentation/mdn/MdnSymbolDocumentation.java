// Stand-in for the host platform's MdnSymbolDocumentation: the MDN reference page of one symbol.
package com.intellij.documentation.mdn;

public interface MdnSymbolDocumentation {
}
