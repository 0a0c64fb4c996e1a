/**
 * The response a response handler script reads.
 */
interface HttpResponse {
    body: string | object;
    headers: ResponseHeaders;
    status: number;
    contentType: ContentType;
}

interface ResponseHeaders {
    valueOf(headerName: string): string | null;
    valuesOf(headerName: string): string[];
}

interface ContentType {
    mimeType: string;
    charset: string;
}

interface HttpClient {
    test(testName: string, func: Function): void;
    assert(condition: boolean, message?: string): void;
    exit(): void;
}

declare const response: HttpResponse;
