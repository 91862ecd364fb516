package app.lib.text.builders;

/**
 * Small string helpers shared by the error reporter and the page callbacks.
 */
public final class LogBuilder {
    public static StringBuilder newBuilder(String start) {
        return new StringBuilder(start);
    }

    /**
     * Appends the base URL then the path to the given builder, e.g. "https://h" and "/p" give
     * "https://h/p".
     */
    public static String buildUrl(StringBuilder builder, String baseUrl, String path) {
        return builder.append(baseUrl).append(path).toString();
    }

    public static String withPrefix(String prefix, String value) {
        return prefix + value;
    }

    public static String joinLines(String first, String separator, String second) {
        return first + separator + second;
    }
}
