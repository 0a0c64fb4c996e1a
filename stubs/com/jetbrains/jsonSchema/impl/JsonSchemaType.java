// Stand-in for the JSON plug-in's schema value types (com.jetbrains.jsonSchema.impl.JsonSchemaType).
package com.jetbrains.jsonSchema.impl;

public enum JsonSchemaType {
  _boolean
}
