/*
 * Models one part of a multipart form body, either file-backed or string-backed, and the static
 * create factories choose which kind to build. Each part keeps a field name, a content type and an
 * ordered list of extra headers added through addHeader. toBodyPart turns these into an Apache
 * HttpMime FormBodyPart. toPsiRepresentation renders the part as text: header lines, a blank line,
 * then either "< " with the file path or the content. Equality and hash codes cover the field
 * name, mime type, charset name and headers, plus each kind's own data.
 */
package com.intellij.httpClient.execution;

import com.intellij.httpClient.converters.RequestBuilder;
import com.intellij.openapi.util.text.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.FormBodyPart;
import org.apache.http.entity.mime.FormBodyPartBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RestClientFormBodyPart implements RequestBuilder.RequestFormBodyPart {
  /**
   * Protected and mutable so the nested subclasses can read them when building the part; the
   * header list starts empty and grows only through addHeader.
   */
  protected String myFieldName;
  protected ContentType myContentType;
  protected List<RestClientRequest.KeyValuePair> myHeaders;

  protected RestClientFormBodyPart(@NotNull String fieldName, @NotNull ContentType contentType) {
    this.myFieldName = fieldName;
    this.myContentType = contentType;
    this.myHeaders = new ArrayList<>();
  }

  @NotNull
  public static RestClientFormBodyPart create(@NotNull String fieldName,
                                              @NotNull File file) {
    // Uses the file's own name and the binary default type without going through parseContentType,
    // so no charset is filled in here.
    return new RestClientFileBodyPart(fieldName, file.getName(), file, ContentType.DEFAULT_BINARY);
  }

  @NotNull
  public static RestClientFormBodyPart create(@NotNull String fieldName,
                                              @NotNull String fileName,
                                              @NotNull File file,
                                              @NotNull RequestBuilder.ContentTypeInfo contentType) {
    return new RestClientFileBodyPart(fieldName, fileName, file, parseContentType(contentType));
  }

  @NotNull
  public static RestClientFormBodyPart create(@NotNull String fieldName,
                                              @NotNull String content,
                                              @NotNull RequestBuilder.ContentTypeInfo contentType) {
    return new RestClientStringBodyPart(fieldName, content, parseContentType(contentType));
  }

  @NotNull
  private static ContentType parseContentType(@NotNull RequestBuilder.ContentTypeInfo contentTypeInfo) {
    ContentType contentType;
    try {
      // A header that carries its own charset keeps it; for example, "text/plain; charset=UTF-16"
      // parses with that charset, and the check below leaves it alone.
      contentType = ContentType.parse(contentTypeInfo.contentTypeHeaderNotNull());
    }
    catch (Exception e) {
      // unparsable header: fall back to the given mime type or to any type
      contentType = contentTypeInfo.fallbackMimeType() != null
                    ? ContentType.create(contentTypeInfo.fallbackMimeType())
                    : ContentType.create("*/*");
    }

    // Any type without a charset, including the fallback ones, gets the accept-charset value; for
    // example, a plain "text/plain" ends up as text/plain with that charset.
    if (contentType.getCharset() == null) contentType = contentType.withCharset(contentTypeInfo.acceptCharsetHeaderNotNull());
    return contentType;
  }

  @Nullable
  private static String charsetName(@NotNull ContentType contentType) {
    // Compared by name, so equals and hashCode rely on strings rather than on ContentType objects.
    return contentType.getCharset() != null ? contentType.getCharset().name() : null;
  }


  @Override
  @NotNull
  public RestClientFormBodyPart addHeader(@NotNull String name, @Nullable String value) {
    // Duplicate names are kept in insertion order, and each becomes its own field in fillHeaders;
    // returning this allows chained calls.
    myHeaders.add(new RestClientRequest.KeyValuePair(name, value));
    return this;
  }

  @NotNull
  protected FormBodyPartBuilder fillHeaders(@NotNull FormBodyPartBuilder builder) {
    // Adds the fields in list order onto the builder the caller created and returns that builder
    // so build can follow.
    for (RestClientRequest.KeyValuePair field : myHeaders) {
      builder.addField(field.getKey(), field.getValue());
    }
    return builder;
  }

  @NotNull
  public String getFieldName() {
    return myFieldName;
  }

  @NotNull
  public String getContentType() {
    return myContentType.toString();
  }

  @NotNull
  public List<RestClientRequest.KeyValuePair> getHeaders() {
    // A read-only view; callers must use addHeader to change the list.
    return Collections.unmodifiableList(myHeaders);
  }

  @NotNull
  public abstract FormBodyPart toBodyPart();

  @NotNull
  public String toPsiRepresentation() {
    // For example, headers A: 1 and B: 2 give "A: 1\nB: 2"; no headers give an empty string, so
    // subclass output then starts with the blank line.
    return myHeaders
      .stream()
      .map(field -> field.getKey() + ": " + field.getValue())
      .collect(Collectors.joining("\n"));
  }

  @Override
  public boolean equals(Object another) {
    if (this == another) return true;
    if (another == null || getClass() != another.getClass()) return false;
    RestClientFormBodyPart that = (RestClientFormBodyPart)another;
    // Only the mime type and charset name of the content type are compared, so two types that
    // differ only in other parameters still count as equal; hashCode uses the same fields to stay
    // consistent.
    return Objects.equals(this.myFieldName, that.myFieldName) &&
           Objects.equals(myContentType.getMimeType(), that.myContentType.getMimeType()) &&
           Objects
             .equals(charsetName(myContentType), charsetName(that.myContentType)) &&
           Objects.equals(this.myHeaders, that.myHeaders)
      ;
  }

  @Override
  public int hashCode() {
    return Objects.hash(myFieldName, myContentType.getMimeType(), charsetName(myContentType), myHeaders);
  }

  public static class RestClientFileBodyPart extends RestClientFormBodyPart {
    private final File myFile;
    private final String myFileName;

    /**
     * Private, so in the shown code only the create factories build instances.
     */
    private RestClientFileBodyPart(@NotNull String name, @NotNull String fileName, @NotNull File file, @NotNull ContentType contentType) {
      super(name, contentType);
      this.myFile = file;
      this.myFileName = fileName;
    }

    @NotNull
    public File getFile() {
      return myFile;
    }

    @NotNull
    public String getFileName() {
      return myFileName;
    }

    @Override
    @NotNull
    public FormBodyPart toBodyPart() {
      // FileBody gets the stored file name, which can differ from the file's real name when the
      // four-argument factory is used.
      return fillHeaders(FormBodyPartBuilder.create(myFieldName, new FileBody(myFile, myContentType, myFileName))).build();
    }

    @NotNull
    @Override
    public String toPsiRepresentation() {
      // For example, a header X: y and the path /tmp/a.txt give "X: y\n\n< /tmp/a.txt".
      return super.toPsiRepresentation()
             + "\n\n"
             + "< " + myFile.getPath();
    }

    @Override
    public boolean equals(Object another) {
      if (this == another) return true;
      if (another == null || getClass() != another.getClass()) return false;
      // The class check runs first so the cast below cannot fail; super.equals then covers the
      // shared fields.
      if (!super.equals(another)) return false;
      RestClientFileBodyPart that = (RestClientFileBodyPart)another;
      // Compares the whole file path, so parts pointing at same-named files in different folders
      // differ.
      return Objects.equals(this.myFile, that.myFile) &&
             Objects.equals(this.myFileName, that.myFileName);
    }

    @Override
    public int hashCode() {
      return Objects.hash(super.hashCode(),
                          myFile,
                          myFileName);
    }
  }

  public static class RestClientStringBodyPart extends RestClientFormBodyPart {
    private final String myContent;

    private RestClientStringBodyPart(@NotNull String fieldName, @NotNull String content, @NotNull ContentType contentType) {
      super(fieldName, contentType);
      this.myContent = content;
    }

    @NotNull
    public String getContent() {
      return myContent;
    }

    @Override
    @NotNull
    public FormBodyPart toBodyPart() {
      // The content goes to StringBody with the parsed content type, whose charset
      // parseContentType has already filled in when the header lacked one.
      return fillHeaders(FormBodyPartBuilder.create(myFieldName, new StringBody(myContent, myContentType))).build();
    }

    @NotNull
    @Override
    public String toPsiRepresentation() {
      // Line separators in the content are normalized, so the text form does not keep the
      // content's original line endings.
      return super.toPsiRepresentation()
             + "\n\n"
             + StringUtil.convertLineSeparators(myContent);
    }

    @Override
    public boolean equals(Object another) {
      if (this == another) return true;
      if (another == null || getClass() != another.getClass()) return false;
      if (!super.equals(another)) return false;
      RestClientStringBodyPart that = (RestClientStringBodyPart)another;
      return Objects.equals(this.myContent, that.myContent)
        ;
    }

    @Override
    public int hashCode() {
      return Objects.hash(super.hashCode(),
                          myContent);
    }
  }
}
