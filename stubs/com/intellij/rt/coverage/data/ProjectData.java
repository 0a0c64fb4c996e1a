// Stand-in for the coverage agent's ProjectData: the coverage of a run, by class or file name.
package com.intellij.rt.coverage.data;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProjectData {
  private final Map<String, ClassData> myClasses = new ConcurrentHashMap<>();

  public ClassData getOrCreateClassData(String name) {
    return myClasses.computeIfAbsent(name, ClassData::new);
  }

  public Map<String, ClassData> getClasses() {
    return myClasses;
  }

  public ClassData getClassData(String name) {
    return myClasses.get(name);
  }
}
