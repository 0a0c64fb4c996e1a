package com.intellij.lang.typescript.tsc.gen

// Values of the compiler's SyntaxKind enum (TypeScript 5.0, the version the other flag values here match) that the model reads.
object SyntaxKindValues {
  val SourceFile: Int = 308
  val InputFiles: Int = 311
}
