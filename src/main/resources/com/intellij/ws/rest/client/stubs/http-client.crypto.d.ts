/**
 * Hashing available to pre-request scripts.
 */
interface Hasher {
    updateWithText(text: string, encoding?: string): Hasher;
    digest(): Digest;
}

interface Digest {
    toHex(): string;
    toBase64(): string;
}

interface CryptoSupport {
    sha1(): Hasher;
    sha256(): Hasher;
    sha512(): Hasher;
    md5(): Hasher;
}

declare const crypto: CryptoSupport;
