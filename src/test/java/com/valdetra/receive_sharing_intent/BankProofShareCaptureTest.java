/*
 * Feeds share intents into BankProofShareCapture and checks the JSON entry returned for each
 * shared item together with the file copied into the cache. A test provider under authority "docs"
 * answers name queries while doc registers the bytes each content URI opens to, so a URI can be
 * named and read without a real document store. Every entry goes through check, which ties its
 * index to bank-proof-shares/<event id>/<index>/document and requires either a copied file with
 * the expected content or no file plus an error code. Failing items do not stop the others from
 * copying.
 */
package com.valdetra.receive_sharing_intent;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.*;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BankProofShareCaptureTest {
    /**
     * A UUID-shaped event id; a later test shows nothing is written when the id has another shape.
     */
    static final String ID = "3f2b8c1e-9d4a-4e6b-8f00-1a2b3c4d5e6f";
    private final Context context = RuntimeEnvironment.getApplication();

    // Names content://docs/<name> as <name>; the documents themselves are registered streams.
    public static final class Docs extends ContentProvider {
        public boolean onCreate() { return true; }
        /**
         * Returns a one-row cursor whose _display_name is the URI's last path segment, whatever
         * projection is asked for.
         */
        public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_display_name"});
            cursor.addRow(new Object[]{uri.getLastPathSegment()});
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues v) { return null; }
        public int delete(Uri uri, String s, String[] a) { return 0; }
        public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() {
        Robolectric.setupContentProvider(Docs.class, "docs");
    }

    /**
     * Opening the URI through the resolver then reads these bytes; its name still comes from Docs.
     */
    private Uri doc(String name, byte[] bytes) {
        Uri uri = Uri.parse("content://docs/" + name);
        shadowOf(context.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(bytes));
        return uri;
    }

    /**
     * The URIs keep the order given, which becomes fileIndex order in the entries.
     */
    private static Intent multiple(Uri... uris) {
        return new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Arrays.asList(uris)));
    }

    private JSONArray capture(Intent intent) {
        return BankProofShareCapture.INSTANCE.capture(context, intent, ID, "com.example.bank");
    }

    // Checks an entry and its document: copied with the content, or absent with the error.
    private JSONObject check(JSONArray entries, int i, String name, String error, String content) throws Exception {
        JSONObject e = entries.getJSONObject(i);
        // The path expected for entry i: success compares it with the reported path, failure
        // requires it absent.
        File document = new File(context.getCacheDir(), "bank-proof-shares/" + ID + "/" + i + "/document");
        assertEquals(i, e.getInt("fileIndex"));
        assertEquals(name, e.getString("originalName"));
        // A missing shareError reads as null, so success and failure compare the same way.
        assertEquals(error, e.isNull("shareError") ? null : e.getString("shareError"));
        if (error == null) {
            assertEquals(document.getAbsolutePath(), e.getString("path"));
            assertEquals(content, new String(Files.readAllBytes(document.toPath())));
        } else {
            // Failed entries report an empty path and no meta.
            assertEquals("", e.getString("path"));
            assertTrue(e.isNull("originalMetaJson"));
            assertFalse(document.exists());
        }
        return e;
    }

    @Test
    public void sendWithOneStreamCopiesTheDocument() throws Exception {
        Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                .putExtra(Intent.EXTRA_STREAM, doc("proof.pdf", "%PDF".getBytes())).putExtra(Intent.EXTRA_TEXT, "paid");
        JSONArray entries = capture(share);
        assertEquals(1, entries.length());
        JSONObject e = check(entries, 0, "proof.pdf", null, "%PDF");
        assertEquals("application/pdf", e.getString("mimeType"));
        // originalMetaJson is a JSON string inside the entry, so it is parsed again; clipData is
        // null because the intent carries none.
        JSONObject meta = new JSONObject(e.getString("originalMetaJson"));
        assertEquals("content://docs/proof.pdf", meta.getString("uri"));
        assertEquals("paid", meta.getString("text"));
        assertEquals(Intent.ACTION_SEND, meta.getString("action"));
        assertTrue(meta.isNull("clipData"));
    }

    @Test
    public void sendMultipleCopiesEachStreamUnderItsIndex() throws Exception {
        JSONArray entries = capture(multiple(doc("a.png", "A".getBytes()), doc("b.png", "B".getBytes())));
        assertEquals(2, entries.length());
        check(entries, 0, "a.png", null, "A");
        check(entries, 1, "b.png", null, "B");
    }

    @Test
    public void viewOfAFileUriIsNamedFromItsPathAndNeverCopiesThisAppsPrivateFiles() throws Exception {
        // The file lies in the app's external files directory and is named from its path.
        File file = new File(context.getExternalFilesDir(null), "scan.jpg");
        Files.write(file.toPath(), "S".getBytes());
        JSONArray entries = capture(new Intent(Intent.ACTION_VIEW, Uri.fromFile(file)));
        assertEquals(1, entries.length());
        check(entries, 0, "scan.jpg", null, "S");
        // The same kind of URI pointing into the internal files directory fails with COPY_FAILED,
        // though its name is still reported.
        File secret = new File(context.getFilesDir(), "secret.db");
        Files.write(secret.toPath(), "K".getBytes());
        check(capture(new Intent(Intent.ACTION_VIEW, Uri.fromFile(secret))), 0, "secret.db", "COPY_FAILED", null);
    }

    @Test
    public void clipDataIsReadOnlyWhenTheExtrasHoldNothing() throws Exception {
        // With no EXTRA_STREAM, the clip's one URI item becomes the only entry; the text-only item
        // yields none.
        ClipData clip = new ClipData("proofs", new String[]{"image/png"}, new ClipData.Item(doc("c.png", "C".getBytes())));
        clip.addItem(new ClipData.Item("just text"));
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setClipData(clip);
        JSONArray entries = capture(share);
        assertEquals(1, entries.length());
        JSONObject meta = new JSONObject(check(entries, 0, "c.png", null, "C").getString("originalMetaJson"));
        // The meta still records the label and both clip items, text included.
        assertEquals("proofs", meta.getJSONObject("clipData").getString("label"));
        assertEquals(2, meta.getJSONObject("clipData").getJSONArray("items").length());
        // Once EXTRA_STREAM is set the clip is ignored: one entry, d.png.
        entries = capture(share.putExtra(Intent.EXTRA_STREAM, doc("d.png", "D".getBytes())));
        assertEquals(1, entries.length());
        check(entries, 0, "d.png", null, "D");
    }

    @Test
    public void failingItemsKeepTheirCodeWhileTheOthersCopy() throws Exception {
        // Every meta holds all URIs in its extras; only this item's own uri and name push it past 64 KiB.
        String longName = "n".repeat(30000);
        // In order: one byte over FILE_BYTES, empty, an unregistered URI with a 30000-character
        // name, and a normal file.
        JSONArray entries = capture(multiple(doc("big.bin", new byte[BankProofShareLimits.FILE_BYTES + 1]),
                doc("empty.txt", new byte[0]), Uri.parse("content://docs/" + longName), doc("ok.txt", "OK".getBytes())));
        assertEquals(4, entries.length());
        check(entries, 0, "big.bin", "FILE_TOO_LARGE", null);
        check(entries, 1, "empty.txt", "EMPTY_FILE", null);
        check(entries, 2, longName, "META_TOO_LARGE", null);
        // The failed item leaves no index directory at all, not just no document.
        assertFalse(new File(context.getCacheDir(), "bank-proof-shares/" + ID + "/2").exists());
        // The last item still copies after three failures.
        check(entries, 3, "ok.txt", null, "OK");
    }

    @Test
    public void anEventIdThatIsNotAUuidFailsEachItemWithoutWriting() throws Exception {
        Intent share = multiple(doc("x.pdf", "X".getBytes()), doc("y.pdf", "Y".getBytes()));
        // The id is a relative path, not a UUID, and the last argument is null.
        JSONArray entries = BankProofShareCapture.INSTANCE.capture(context, share, "../escape", null);
        assertEquals(2, entries.length());
        for (int i = 0; i < 2; i++) {
            JSONObject e = entries.getJSONObject(i);
            assertEquals("COPY_FAILED", e.getString("shareError"));
            // Each failed entry still echoes the id and the name read from the provider.
            assertEquals("../escape", e.getString("eventID"));
            assertEquals(i == 0 ? "x.pdf" : "y.pdf", e.getString("originalName"));
        }
        // Not even the root folder is created.
        assertFalse(new File(context.getCacheDir(), "bank-proof-shares").exists());
    }

    @Test
    public void extrasLoseSecretsBytesAndBinders() throws Exception {
        Bundle nested = new Bundle();
        nested.putString("Cookie", "c");
        nested.putInt("n", 3);
        nested.putByteArray("raw", new byte[]{1});
        nested.putBinder("cb", new Binder());
        HashMap<Object, Object> map = new HashMap<>(Map.of("X-Signature", "s", "k", "v", 7, "seven"));
        // Extras mix header-like keys, byte arrays, a Bundle holding a Binder, a map with a
        // non-string key, a list holding a byte array, primitive arrays and the event key itself.
        Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, doc("e.pdf", "E".getBytes()))
                .putExtra("Authorization", "t").putExtra("x_api_key", "k").putExtra("blob", new byte[]{1})
                .putExtra("nested", nested).putExtra("map", map).putExtra("list", new ArrayList<>(Arrays.asList("a", new byte[]{1})))
                .putExtra("ints", new int[]{1, 2}).putExtra("chars", new char[]{'o', 'k'}).putExtra(BankProofShareCapture.EVENT_KEY, ID);
        JSONObject extras = new JSONObject(check(capture(share), 0, "e.pdf", null, "E").getString("originalMetaJson"))
                .getJSONObject("extras");
        // A TreeMap sorts the keys so the string comparison below does not depend on JSON key
        // order.
        TreeMap<String, String> seen = new TreeMap<>();
        for (Iterator<String> keys = extras.keys(); keys.hasNext(); ) {
            String key = keys.next();
            seen.put(key, String.valueOf(extras.get(key)));
        }
        // Kept: the stream as its URI string, chars joined to "ok", ints as an array, the list
        // with its byte array turned to null, the map with only k and the bundle with only n.
        // Dropped: Authorization, x_api_key, blob, the event key, X-Signature, key 7, Cookie, raw
        // and cb.
        assertEquals("{android.intent.extra.STREAM=content://docs/e.pdf, chars=ok, ints=[1,2], list=[\"a\",null], "
                + "map={\"k\":\"v\"}, nested={\"n\":3}}", seen.toString());
    }
}
