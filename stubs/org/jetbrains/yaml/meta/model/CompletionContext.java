// Stand-in for the YAML plug-in's meta-model CompletionContext: where completion of a value runs.
package org.jetbrains.yaml.meta.model;

public interface CompletionContext {
}
