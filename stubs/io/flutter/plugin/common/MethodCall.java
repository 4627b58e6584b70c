// Stand-in for the Flutter engine's MethodCall: a method name and its arguments, as Dart sends them.
package io.flutter.plugin.common;

import java.util.Map;

public final class MethodCall {
    public final String method;
    public final Object arguments;

    public MethodCall(String method, Object arguments) {
        this.method = method;
        this.arguments = arguments;
    }

    /** The named argument of a map of arguments; null when there is no map or no such key. */
    @SuppressWarnings("unchecked")
    public <T> T argument(String key) {
        if (arguments == null) return null;
        if (!(arguments instanceof Map)) throw new ClassCastException("arguments are not a map");
        return (T) ((Map<?, ?>) arguments).get(key);
    }
}
