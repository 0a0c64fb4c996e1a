/*
 * Supplies the color settings page for HTTP request files: the editable attribute keys with their
 * localized labels, a preview highlighter, and a marked-up demo text. The settings UI colors the
 * demo in two ways. The highlighter returned by getHighlighter colors the tokens its lexer
 * produces, and tagged spans are resolved through getAdditionalHighlightingTagToDescriptorMap.
 * Every key comes from HttpRequestSyntaxHighlighter, so a key shows up both as an editable entry
 * and in the preview only if it appears in ATTRS and is reached either by the highlighter's token
 * map or by a demo tag. Query parameter names are the only key that takes part in rainbow
 * coloring.
 */
package com.intellij.httpClient.http.request.highlighting;

import com.intellij.httpClient.RestClientIcons;
import com.intellij.httpClient.execution.RestClientBundle;
import com.intellij.httpClient.http.request.HttpRequestLanguage;
import com.intellij.lang.Language;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorDescriptor;
import com.intellij.openapi.options.colors.RainbowColorSettingsPage;

import java.util.Arrays;
import java.util.Map;
import java.util.stream.Collectors;

import javax.swing.Icon;

import org.jetbrains.annotations.NotNull;

/**
 * Implements the rainbow variant of the settings page, which adds isRainbowType and getLanguage to
 * the usual descriptor, highlighter and demo members.
 */
final class HttpRequestColorSettingsPage implements RainbowColorSettingsPage {
    /**
     * One entry per user-editable key, listed in this order, each pairing a bundle label with a
     * key from HttpRequestSyntaxHighlighter. A key the highlighter applies but that is absent here
     * still colors text, but cannot be changed on this page. The later entries pass a message
     * pointer instead of an already resolved message, and AttributesDescriptor accepts both forms.
     */
    private static final AttributesDescriptor @NotNull [] ATTRS =
            new AttributesDescriptor[]{
                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.request.port"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_PORT),
                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.request.parameter.name"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_PARAMETER_NAME),
                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.request.parameter.value"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_PARAMETER_VALUE),
                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.header.field.key"), HttpRequestSyntaxHighlighter.HTTP_HEADER_FIELD_NAME),
                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.header.field.value"), HttpRequestSyntaxHighlighter.HTTP_HEADER_FIELD_VALUE),

                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.comment"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_COMMENT),
                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.doc.comment.tag"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_DOC_COMMENT_TAG),

                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.requests.separator"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_SEPARATOR),
                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.request.name"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_NAME),
                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.method.type"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_METHOD_TYPE),
                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.header.message.body"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_BODY),
                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.header.input.file.sign"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_INPUT_SIGN),
                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.header.input.file.path"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_INPUT_FILE),
                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.header.difference.file.sign"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_DIFFERENCE_SIGN),
                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.header.difference.file.path"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_DIFFERENCE_FILE),

                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.multipart.boundary"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_MULTIPART_BOUNDARY),

                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.environment.variable"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_ENVIRONMENT_VARIABLE),
                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.variable.braces"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_VARIABLE_BRACES),
                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.escaped.value"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_ESCAPED_VALUE),

                    new AttributesDescriptor(RestClientBundle.message("http.request.highlighting.scripts"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_SCRIPT),
                    new AttributesDescriptor(RestClientBundle.messagePointer("http.request.highlighting.file.variable.begin"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_FILE_VARIABLE_BEGIN),
                    new AttributesDescriptor(RestClientBundle.messagePointer("http.request.highlighting.file.variable.name"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_FILE_VARIABLE_NAME),
                    new AttributesDescriptor(RestClientBundle.messagePointer("http.request.highlighting.file.variable.value"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_FILE_VARIABLE_VALUE),

                    new AttributesDescriptor(RestClientBundle.messagePointer("http.request.highlighting.dynamic.variable.number"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_DYNAMIC_VARIABLE_NUMBER),
                    new AttributesDescriptor(RestClientBundle.messagePointer("http.request.highlighting.dynamic.variable.string"), HttpRequestSyntaxHighlighter.HTTP_REQUEST_DYNAMIC_VARIABLE_STRING),
            };

    @Override
    public @NotNull String getDisplayName() {
        return RestClientBundle.message("http.request.action.name");
    }

    @Override
    public Icon getIcon() {
        return RestClientIcons.Http_requests_filetype;
    }

    @Override
    public AttributesDescriptor @NotNull [] getAttributeDescriptors() {
        // Returns the one shared static array on every call, not a copy, so a change to any of its
        // elements would be seen by every later caller.
        return ATTRS;
    }

    @Override
    public ColorDescriptor @NotNull [] getColorDescriptors() {
        // The page offers no plain color options, so only the attribute keys in ATTRS can be
        // edited.
        return ColorDescriptor.EMPTY_ARRAY;
    }

    @Override
    public @NotNull SyntaxHighlighter getHighlighter() {
        // A new highlighter is created on each call, which costs little: the class declares no
        // instance fields, and its token-to-key map is static and shared.
        return new HttpRequestSyntaxHighlighter();
    }

    /**
     * The suppression silences the inspection that would turn this builder into one string
     * expression.
     */
    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public @NotNull String getDemoText() {
        // The text is built in pieces because the script part is generated by wrapJsTokens instead
        // of being written inline.
        StringBuilder text = new StringBuilder();

        // File variable declaration and the two comment styles. This block ends right after the
        // closing comment tag, so the newline that separates it from the next piece lies inside
        // the comment span.
        text.append("""
                @<vname>variable_name</vname> = 123 variable value 456\\u2026
                ###
                <comment># Line comments started with hash symbol are allowed</comment>
                <comment>// As well as comments started with two slashes
                </comment>""");
        // Main sample covering separators, headers, a JSON body, template and dynamic variables,
        // input and output redirection, a multipart body and a form-encoded body. Spans wrapped in
        // the name, comment_tag, param, pvalue, esc and body tags are colored through the tag map,
        // and the rest is colored by the lexer. The block ends right after the opening script
        // marker with no newline, so the generated script tokens follow it directly.
        text.append("""
                POST http://127.0.0.1:8080/add-value
                Content-Type: application/json
                
                {
                  "name-key": "new-name",
                  "content-key": "content"
                }
                
                ### <name>First separator's content is treaded as request name</name>
                ### Other request separators can contain comments
                POST http://{{host}}:8080/update-value?<param>id</param>={{item-id}}
                Content-Type: application/json
                X-Request-Id: {{$random.integer(10, 1000)}}
                
                < ./input-file.json
                
                ###
                <comment># <comment_tag>@name</comment_tag> <name>Also request name can be provided by 'name' doc comment</name></comment>
                GET http://example.site.com/show-value?<param>name-key</param>=new-name
                From: user@example.com
                Authentication: Bearer {{$auth.token("my-auth")}}
                
                >> myFolder/response.txt
                
                <> response-output-history.200.json
                
                ###
                <comment># There are another doc comments</comment>
                <comment>#<comment_tag>@no-cookie-jar</comment_tag></comment>
                <comment>#<comment_tag>@no-log</comment_tag></comment>
                POST http://127.0.0.1:8080/upload
                Content-Type: multipart/form-data; boundary=WebAppBoundary
                
                --WebAppBoundary
                Content-Disposition: form-data; name="file"; filename="inputfile.txt"
                
                < ./real-file-to-upload.txt
                --WebAppBoundary
                
                ###
                POST http://example.site.com/prove-equation
                Content-Type: application/x-www-form-urlencoded
                
                <body><param>equation</param> = <pvalue>10</pvalue><esc>%%</esc> <esc>%+</esc> <pvalue>12</pvalue><esc>%%</esc> <esc>%=</esc> <pvalue>22</pvalue><esc>%%</esc>&
                <param>proveMethod</param>=<pvalue>full</pvalue><esc>+</esc><pvalue>substitutor</pvalue></body>
                
                ###
                GET http://{{host}}/get-response
                
                > {%""");
        // Each token becomes its own script-tagged span. For example, client and the dot become
        // two adjacent spans. The leading newline token starts the script body on a new line, and
        // the trailing one puts the closing marker on a line of its own.
        text.append(wrapJsTokens(
                "\n",
                "    ", "client", ".", "log", "(", "\"Hello, World\"", ")", "\n"));
        // The closing marker is appended outside any tag, so it gets only what the lexer assigns
        // to it.
        text.append("%}");

        return text.toString();
    }

    @Override
    public Map<String, TextAttributesKey> getAdditionalHighlightingTagToDescriptorMap() {
        // Map.of builds a new immutable map on each call, rejects duplicate tags, and takes at
        // most ten pairs, of which nine are used here. Every tag used in getDemoText has an entry,
        // so a tag added to the demo needs a matching entry here.
        return Map.of(
                "name", HttpRequestSyntaxHighlighter.HTTP_REQUEST_NAME,
                "comment", HttpRequestSyntaxHighlighter.HTTP_REQUEST_COMMENT,
                "comment_tag", HttpRequestSyntaxHighlighter.HTTP_REQUEST_DOC_COMMENT_TAG,
                "body", HttpRequestSyntaxHighlighter.HTTP_REQUEST_BODY,

                "param", HttpRequestSyntaxHighlighter.HTTP_REQUEST_PARAMETER_NAME,
                "esc", HttpRequestSyntaxHighlighter.HTTP_REQUEST_ESCAPED_VALUE,
                "pvalue", HttpRequestSyntaxHighlighter.HTTP_REQUEST_PARAMETER_VALUE,

                "script", HttpRequestSyntaxHighlighter.HTTP_REQUEST_SCRIPT,
                "vname", HttpRequestSyntaxHighlighter.HTTP_REQUEST_FILE_VARIABLE_NAME
        );
    }

    @Override
    public boolean isRainbowType(TextAttributesKey type) {
        // Only query parameter names get the rainbow option. Any other key, including null, yields
        // false.
        return HttpRequestSyntaxHighlighter.HTTP_REQUEST_PARAMETER_NAME.equals(type);
    }

    @Override
    public @NotNull Language getLanguage() {
        // The shared language singleton ties this page's rainbow settings to the HTTP request
        // language.
        return HttpRequestLanguage.INSTANCE;
    }

    private static @NotNull String wrapJsTokens(@NotNull String @NotNull ... tokens) {
        // Wraps every token in its own script tag and joins the results with no separator. For
        // example, log and an opening parenthesis give two script spans back to back, and an empty
        // token list gives an empty string.
        return Arrays.stream(tokens)
                .map(token -> "<script>" + token + "</script>")
                .collect(Collectors.joining());
    }

}
