package retrofit2.converter.gson;

/**
 * The answer of a request whose reply carries nothing the caller reads: an empty body, or a JSON
 * object whose fields do not matter. NobodyConverterFactory gives one for an empty body.
 */
public class NoBodyEntity {
}
