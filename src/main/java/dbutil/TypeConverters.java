/*
 * Converts between stored column values and work types. Enum codes go through byCode, which
 * bounds-checks the ordinal, and each blob codec pairs a from method that writes with
 * DataOutputStream and a to method that reads with DataInputStream, so both sides must keep the
 * same field order. An empty blob stands for a null network request and for an empty trigger set,
 * and unreadable blobs surface as IllegalArgumentException.
 */
package dbutil;

import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

import network.NetworkRequest;

import work.BackoffPolicy;
import work.NetworkType;
import work.OutOfQuotaPolicy;
import work.WorkState;

/**
 * Column codecs. Enums are stored as their ordinal. Blobs: a network request is its capability
 * count and ints then its transport count and ints, empty for none; content URI triggers are
 * their count then each URI as UTF, empty for none (the queries test LENGTH(...)<>0).
 */
public final class TypeConverters {
    private TypeConverters() {
    }

    /**
     * Rejects out-of-range codes with IllegalArgumentException instead of an array index error.
     * Example: code 3 for an enum with three constants fails, since valid codes are 0 to 2.
     * Reordering an enum's constants would change what stored codes mean.
     */
    private static <T> T byCode(T[] values, int code, String type) {
        if (code < 0 || code >= values.length) {
            throw new IllegalArgumentException("Could not convert " + code + " to " + type);
        }
        return values[code];
    }

    public static WorkState toWorkState(int code) {
        return byCode(WorkState.values(), code, "State");
    }

    public static BackoffPolicy toBackoffPolicy(int code) {
        return byCode(BackoffPolicy.values(), code, "BackoffPolicy");
    }

    public static OutOfQuotaPolicy toOutOfQuotaPolicy(int code) {
        return byCode(OutOfQuotaPolicy.values(), code, "OutOfQuotaPolicy");
    }

    public static NetworkType toNetworkType(int code) {
        return byCode(NetworkType.values(), code, "NetworkType");
    }

    public static NetworkRequest toNetworkRequest(byte[] bytes) {
        if (bytes.length == 0) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            // Capabilities are read before transports, the order fromNetworkRequest writes them
            // in.
            return new NetworkRequest(readInts(in), readInts(in));
        } catch (IOException e) {
            throw new IllegalArgumentException("Malformed network request", e);
        }
    }

    private static int[] readInts(DataInputStream in) throws IOException {
        // The count comes from the blob, so a truncated blob ends in EOFException, which the
        // callers rethrow as malformed input.
        int[] values = new int[in.readInt()];
        for (int i = 0; i < values.length; i++) {
            values[i] = in.readInt();
        }
        return values;
    }

    public static byte[] fromNetworkRequest(NetworkRequest request) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        if (request != null) {
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                // Example: capabilities {12, 16} and no transports encode as the ints 2, 12, 16,
                // 0, which is 16 bytes.
                for (int[] values : new int[][]{request.capabilities, request.transports}) {
                    out.writeInt(values.length);
                    for (int value : values) {
                        out.writeInt(value);
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return bytes.toByteArray();
    }

    public static LinkedHashSet<Uri> toTriggers(byte[] bytes) {
        LinkedHashSet<Uri> triggers = new LinkedHashSet<>();
        if (bytes.length == 0) {
            return triggers;
        }
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            // Reads exactly the count fromTriggers wrote; readUTF expects the two-byte length
            // prefix that writeUTF adds.
            for (int n = in.readInt(); n > 0; n--) {
                triggers.add(Uri.parse(in.readUTF()));
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Malformed content URI triggers", e);
        }
        return triggers;
    }

    public static byte[] fromTriggers(Set<?> triggers) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // An empty set writes no bytes at all, not a zero count, which is what toTriggers' empty
        // check expects.
        if (!triggers.isEmpty()) {
            try (DataOutputStream out = new DataOutputStream(bytes)) {
                out.writeInt(triggers.size());
                for (Object uri : triggers) {
                    // Any element type is accepted through toString, and toTriggers parses each
                    // back with Uri.parse; a string whose modified UTF-8 form exceeds 65535 bytes
                    // makes writeUTF throw, surfacing as IllegalStateException.
                    out.writeUTF(uri.toString());
                }
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return bytes.toByteArray();
    }
}
