// Stand-in for the Kotlin compiler's LanguageVersionSettings: the language settings a file or project is compiled with.
package org.jetbrains.kotlin.config;

import org.jetbrains.annotations.NotNull;

public interface LanguageVersionSettings {
  @NotNull ApiVersion getApiVersion();
}
