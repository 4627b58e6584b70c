package channels;

import io.flutter.plugin.common.BinaryMessenger;

/** The messenger of the attached engine, or null while none is attached. */
public final class MessengerHolder {
    public static BinaryMessenger messenger;

    private MessengerHolder() {
    }
}
