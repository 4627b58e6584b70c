package support;

public final class ConfigReader {
    private ConfigReader() {
    }

    public static String concat(String first, String second, String third) {
        return first + second + third;
    }

    public static String buildString(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
