// Stand-in for the host platform's FormattingModelBuilder: a language's formatter (registered under com.intellij.lang.formatter); no formatter runs here.
package com.intellij.formatting;

public interface FormattingModelBuilder {
}
