/**
 * Variables kept between requests and runs.
 */
interface Variables {
    set(varName: string, varValue: string): void;
    get(varName: string): string;
    isEmpty(): boolean;
    clear(varName: string): void;
    clearAll(): void;
}

/**
 * The object handler scripts talk to the HTTP Client through.
 */
interface HttpClient {
    global: Variables;
    log(text: string): void;
}

declare const client: HttpClient;
