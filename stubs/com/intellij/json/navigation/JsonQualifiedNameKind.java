// Stand-in for the JSON plug-in's JsonQualifiedNameKind: how a qualified name of a JSON element is written.
package com.intellij.json.navigation;

public enum JsonQualifiedNameKind {
  Qualified,
  JsonPointer
}
