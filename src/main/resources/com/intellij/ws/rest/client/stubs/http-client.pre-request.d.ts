/**
 * The request a pre-request script reads before it is sent.
 */
interface HttpClientRequest {
    variables: RequestVariables;
    environment: RequestEnvironment;
}

interface RequestVariables {
    set(varName: string, varValue: string): void;
    get(varName: string): string;
}

interface RequestEnvironment {
    get(name: string): string | null;
}

declare const request: HttpClientRequest;
