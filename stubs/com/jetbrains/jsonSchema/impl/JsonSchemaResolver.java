// Stand-in for the JSON Schema support's JsonSchemaResolver: the schema nodes that describe a position of a document. Each step
// goes into "properties", then a matching "patternProperties", then "additionalProperties" (for a name) or "items" (for an
// index), following "$ref"s and the "allOf"/"anyOf"/"oneOf" branches; at the end a reference to a schema with "oneOf"/"anyOf"
// stands for that schema's branches (pointer of the branch: the schema's pointer and the branch index), and any other node for
// itself. No instance is checked against the branches, so every branch is offered in schema order.
package com.jetbrains.jsonSchema.impl;

import com.fasterxml.jackson.databind.JsonNode;
import com.intellij.openapi.project.Project;
import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

public class JsonSchemaResolver {
  private static final int MAX_REFERENCE_DEPTH = 32;
  private final JsonSchemaObject mySchema;
  private final JsonPointerPosition myPosition;

  public JsonSchemaResolver(@NotNull Project project, @NotNull JsonSchemaObject schema, @NotNull JsonPointerPosition position) {
    mySchema = schema;
    myPosition = position;
  }

  public @NotNull List<JsonSchemaObject> resolve() {
    List<JsonSchemaObject> current = List.of(mySchema);
    for (Object step : myPosition.getSteps()) {
      Map<String, JsonSchemaObject> next = new LinkedHashMap<>();
      for (JsonSchemaObject object : current) {
        for (JsonSchemaObject variant : variants(object, 0)) {
          JsonSchemaObject child = step instanceof Integer ? itemOf(variant, (Integer)step) : memberOf(variant, (String)step);
          if (child != null) next.putIfAbsent(child.getPointer(), child);
        }
      }
      current = new ArrayList<>(next.values());
    }
    Map<String, JsonSchemaObject> result = new LinkedHashMap<>();
    for (JsonSchemaObject object : current) {
      for (JsonSchemaObject target : targets(object, 0)) result.putIfAbsent(target.getPointer(), target);
    }
    return new ArrayList<>(result.values());
  }

  /** The node with its references followed and its branches, for taking the next step. */
  private static List<JsonSchemaObject> variants(JsonSchemaObject object, int depth) {
    List<JsonSchemaObject> result = new ArrayList<>();
    if (depth > MAX_REFERENCE_DEPTH) return result;
    JsonSchemaObject target = object.getRefTarget();
    if (target != null) return variants(target, depth + 1);
    result.add(object);
    for (String keyword : new String[]{"allOf", "anyOf", "oneOf"}) {
      JsonNode branches = object.getRawNode().get(keyword);
      if (branches == null || !branches.isArray()) continue;
      for (int i = 0; i < branches.size(); i++) {
        JsonSchemaObject branch = object.getChild(keyword, String.valueOf(i));
        if (branch != null) result.addAll(variants(branch, depth + 1));
      }
    }
    return result;
  }

  /** What the node at the end of the position stands for. */
  private static List<JsonSchemaObject> targets(JsonSchemaObject object, int depth) {
    List<JsonSchemaObject> result = new ArrayList<>();
    if (depth > MAX_REFERENCE_DEPTH) return result;
    JsonSchemaObject alternatives = object;
    JsonSchemaObject target = object.getRefTarget();
    for (int i = 0; target != null && i < MAX_REFERENCE_DEPTH; i++) {
      alternatives = target;
      target = target.getRefTarget();
    }
    String keyword = alternatives.getRawNode().has("oneOf") ? "oneOf" : alternatives.getRawNode().has("anyOf") ? "anyOf" : null;
    JsonNode branches = keyword == null ? null : alternatives.getRawNode().get(keyword);
    if (branches == null || !branches.isArray()) {
      result.add(object);
      return result;
    }
    for (int i = 0; i < branches.size(); i++) {
      JsonNode branchNode = branches.get(i);
      String pointer = ("/".equals(alternatives.getPointer()) ? "" : alternatives.getPointer()) + "/" + i;
      JsonSchemaObject branch = new JsonSchemaObject(alternatives.getRootNode(), branchNode, pointer);
      JsonSchemaObject branchTarget = branch.getRefTarget();
      boolean branchHasAlternatives = branchTarget != null && (branchTarget.getRawNode().has("oneOf") || branchTarget.getRawNode().has("anyOf"));
      if (branchHasAlternatives) result.addAll(targets(branch, depth + 1));
      else result.add(branch);
    }
    return result;
  }

  private static JsonSchemaObject memberOf(JsonSchemaObject object, String name) {
    JsonNode properties = object.getRawNode().get("properties");
    if (properties != null && properties.has(name)) return object.getChild("properties", name);
    JsonNode patternProperties = object.getRawNode().get("patternProperties");
    if (patternProperties != null) {
      for (Iterator<String> it = patternProperties.fieldNames(); it.hasNext(); ) {
        String pattern = it.next();
        try {
          if (Pattern.compile(pattern).matcher(name).find()) {
            return object.getChild("patternProperties", pattern);
          }
        }
        catch (PatternSyntaxException ignored) {
        }
      }
    }
    JsonNode additionalProperties = object.getRawNode().get("additionalProperties");
    if (additionalProperties != null && additionalProperties.isObject()) return object.getChild("additionalProperties");
    return null;
  }

  private static JsonSchemaObject itemOf(JsonSchemaObject object, int index) {
    JsonNode items = object.getRawNode().get("items");
    if (items == null) return null;
    if (items.isArray()) return index < items.size() ? object.getChild("items", String.valueOf(index)) : null;
    return object.getChild("items");
  }
}
