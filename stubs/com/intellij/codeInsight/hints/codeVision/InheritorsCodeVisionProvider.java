// Stand-in for the host platform's InheritorsCodeVisionProvider: the lens over a class or member that counts its inheritors,
// implementations or overrides.
package com.intellij.codeInsight.hints.codeVision;

public abstract class InheritorsCodeVisionProvider extends CodeVisionProviderBase {
}
