/*
 * Models one volume entry of a service with four nullable fields. fromJson reads a mapping into
 * the long syntax, turning each present value into text, and passes any other value to the
 * short-syntax parser as text. toJson writes back only the fields that are set, in a fixed order.
 * Equality also requires the same concrete class, so a short-syntax entry never equals a long one
 * with equal fields.
 */
package com.intellij.docker.agent.compose.beans;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonValue;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * An entry of a service's "volumes": the long syntax mapping (type, source, target, read_only),
 * or the short text syntax ({@link ServiceVolumeShortSyntax}).
 */
public class ServiceVolume {
  private final String myType;
  private final String mySource;
  private final String myTarget;
  private final Boolean myReadOnly;

  protected ServiceVolume(@Nullable String type, @Nullable String source, @Nullable String target, @Nullable Boolean readOnly) {
    myType = type;
    mySource = source;
    myTarget = target;
    myReadOnly = readOnly;
  }

  @NotNull
  public static ServiceVolume longSyntax(@Nullable String type, @Nullable String source, @Nullable String target, @Nullable Boolean readOnly) {
    return new ServiceVolume(type, source, target, readOnly);
  }

  @JsonCreator(mode = JsonCreator.Mode.DELEGATING)
  @NotNull
  public static ServiceVolume fromJson(Object value) {
    if (value instanceof Map<?, ?> map) {
      Object readOnly = map.get("read_only");
      return longSyntax(asString(map.get("type")), asString(map.get("source")), asString(map.get("target")),
                        readOnly == null ? null : Boolean.valueOf(String.valueOf(readOnly)));
    }
    return ServiceVolumeShortSyntax.parse(String.valueOf(value));
  }

  private static String asString(Object value) {
    return value == null ? null : String.valueOf(value);
  }

  /**
   * "bind", "volume", "tmpfs", ...
   */
  @Nullable
  public String getType() {
    return myType;
  }

  public boolean isBind() {
    return "bind".equals(myType);
  }

  @Nullable
  public String getSource() {
    return mySource;
  }

  @Nullable
  public String getTarget() {
    return myTarget;
  }

  @Nullable
  public Boolean getReadOnly() {
    return myReadOnly;
  }

  public boolean isReadOnly() {
    // A missing read_only (null) counts as writable.
    return Boolean.TRUE.equals(myReadOnly);
  }

  @JsonValue
  public Object toJson() {
    Map<String, Object> result = new LinkedHashMap<>();
    if (myType != null) result.put("type", myType);
    if (mySource != null) result.put("source", mySource);
    if (myTarget != null) result.put("target", myTarget);
    if (myReadOnly != null) result.put("read_only", myReadOnly);
    return result;
  }

  @Override
  public boolean equals(Object o) {
    // The class check keeps equals symmetric between this class and ServiceVolumeShortSyntax,
    // whose fields may match.
    return o instanceof ServiceVolume other && getClass() == other.getClass() && Objects.equals(myType, other.myType) &&
           Objects.equals(mySource, other.mySource) && Objects.equals(myTarget, other.myTarget) && Objects.equals(myReadOnly, other.myReadOnly);
  }

  @Override
  public int hashCode() {
    return Objects.hash(myType, mySource, myTarget, myReadOnly);
  }

  @Override
  public String toString() {
    return String.valueOf(toJson());
  }
}
