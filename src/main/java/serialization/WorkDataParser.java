/*
 * Turns WorkData into a compact binary form and back: toBytes writes the map's entries in
 * iteration order, and fromBytes reads them into an insertion-ordered map, so a round trip keeps
 * key order. An empty map becomes zero bytes with no count header, and zero bytes come back as
 * WorkData.EMPTY.
 */
package serialization;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import work.WorkData;

/**
 * WorkData bytes: the entry count, then per entry the key as UTF, a type byte (0 null, 1 Boolean,
 * 2 Integer, 3 Long, 4 Double, 5 String) and the value. No bytes is EMPTY.
 */
public final class WorkDataParser {
    private WorkDataParser() {
    }

    public static WorkData fromBytes(byte[] bytes) {
        // Zero bytes are what toBytes writes for an empty map, so they skip the stream and the
        // count entirely.
        if (bytes.length == 0) {
            return WorkData.EMPTY;
        }
        // LinkedHashMap keeps read order, so keys written as a then b come back as a then b.
        LinkedHashMap<String, Object> values = new LinkedHashMap<>();
        try (DataInputStream in = new DataInputStream(new ByteArrayInputStream(bytes))) {
            // The count is read first; a count of zero or below reads no entries and yields an
            // empty, non-EMPTY WorkData.
            for (int n = in.readInt(); n > 0; n--) {
                String key = in.readUTF();
                Object value;
                // The type byte picks the reader for the value; any other byte throws and is
                // reported as malformed below.
                switch (in.readByte()) {
                    case 0: value = null; break;
                    case 1: value = in.readBoolean(); break;
                    case 2: value = in.readInt(); break;
                    case 3: value = in.readLong(); break;
                    case 4: value = in.readDouble(); break;
                    case 5: value = in.readUTF(); break;
                    default: throw new IOException("Unknown value type for " + key);
                }
                // A repeated key replaces the earlier value but keeps that key's first position.
                values.put(key, value);
            }
        } catch (IOException e) {
            // Input that ends early fails inside readInt, readUTF or the value reads with an
            // IOException, so short input is reported here too.
            throw new IllegalArgumentException("Malformed work data", e);
        }
        return new WorkData(values);
    }

    public static byte[] toBytes(WorkData data) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // No count header for an empty map, which fromBytes maps back to EMPTY.
        if (data.values.isEmpty()) {
            return bytes.toByteArray();
        }
        try (DataOutputStream out = new DataOutputStream(bytes)) {
            out.writeInt(data.values.size());
            for (Map.Entry<String, Object> entry : data.values.entrySet()) {
                out.writeUTF(entry.getKey());
                Object value = entry.getValue();
                // A null value writes only its type byte and no value bytes.
                if (value == null) {
                    out.writeByte(0);
                } else if (value instanceof Boolean) {
                    out.writeByte(1);
                    out.writeBoolean((Boolean) value);
                } else if (value instanceof Integer) {
                    out.writeByte(2);
                    out.writeInt((Integer) value);
                } else if (value instanceof Long) {
                    out.writeByte(3);
                    out.writeLong((Long) value);
                } else if (value instanceof Double) {
                    out.writeByte(4);
                    out.writeDouble((Double) value);
                } else if (value instanceof String) {
                    out.writeByte(5);
                    out.writeUTF((String) value);
                } else {
                    // Any other value type, for example Float, is rejected; this is not an
                    // IOException, so it passes through unchanged.
                    throw new IllegalArgumentException("Unsupported value type for " + entry.getKey());
                }
            }
        } catch (IOException e) {
            // writeUTF throws UTFDataFormatException, an IOException, for a key or string over
            // 65535 encoded bytes, which ends up here.
            throw new IllegalStateException(e);
        }
        return bytes.toByteArray();
    }
}
