// Stand-in for the host platform's JavaVersion: a Java version, its feature number being e.g. 21.
package com.intellij.util.lang;

public final class JavaVersion {
  public final int feature;

  private JavaVersion(int feature) {
    this.feature = feature;
  }

  public static JavaVersion compose(int feature) {
    return new JavaVersion(feature);
  }

  @Override
  public String toString() {
    return String.valueOf(feature);
  }
}
