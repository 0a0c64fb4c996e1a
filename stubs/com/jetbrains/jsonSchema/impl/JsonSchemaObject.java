// Stand-in for the JSON Schema support's JsonSchemaObject: one node of a JSON schema, known by its JSON pointer ("/" is
// the root, "/definitions/pet/properties/name" a node under it); the node's JSON is kept as a Jackson tree.
package com.jetbrains.jsonSchema.impl;

import com.fasterxml.jackson.databind.JsonNode;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class JsonSchemaObject {
  private final JsonNode myRoot;
  private final JsonNode myNode;
  private final String myPointer;

  public JsonSchemaObject(@NotNull JsonNode root, @NotNull JsonNode node, @NotNull String pointer) {
    myRoot = root;
    myNode = node;
    myPointer = pointer;
  }

  public @NotNull String getPointer() {
    return myPointer;
  }

  public @NotNull JsonNode getRawNode() {
    return myNode;
  }

  public @NotNull JsonNode getRootNode() {
    return myRoot;
  }

  /**
   * The node below this one along the given keys ("properties", "name"), or null. The pointer joins the keys as written
   * ("/definitions/paths/patternProperties/^/" for the pattern "^/").
   */
  public @Nullable JsonSchemaObject getChild(String @NotNull ... keys) {
    JsonNode child = myNode;
    StringBuilder pointer = new StringBuilder("/".equals(myPointer) ? "" : myPointer);
    for (String key : keys) {
      child = child.isArray() && key.chars().allMatch(Character::isDigit) ? child.get(Integer.parseInt(key)) : child.get(key);
      if (child == null) return null;
      pointer.append('/').append(key);
    }
    return new JsonSchemaObject(myRoot, child, pointer.toString());
  }

  /** The schema a local "$ref" ("#/definitions/pet") names, or null when this node has none. */
  public @Nullable JsonSchemaObject getRefTarget() {
    JsonNode ref = myNode.get("$ref");
    if (ref == null || !ref.isTextual() || !ref.asText().startsWith("#")) return null;
    String pointer = ref.asText().substring(1);
    JsonNode target = pointer.isEmpty() ? myRoot : myRoot.at(pointer);
    if (target.isMissingNode()) return null;
    return new JsonSchemaObject(myRoot, target, pointer.isEmpty() ? "/" : pointer);
  }

  @Override
  public String toString() {
    return myPointer;
  }
}
