// Stand-in for the Sentry Flutter plugin (io.sentry.flutter), which no registry serves: only its companion's check
// of which integrations the plugin adds.
package io.sentry.flutter;

import io.sentry.Integration;

public final class SentryFlutterPlugin {
    private SentryFlutterPlugin() {
    }

    public static final class Companion {
        private Companion() {
        }

        /** Whether the integration is one the Flutter plugin adds itself (the native SDK skips those). */
        public static boolean a(Integration integration) {
            return integration.getClass().getName().startsWith("io.sentry.flutter.");
        }
    }
}
