/*
 * Turns an incoming share or view intent into a JSON array with one entry per shared URI, copying
 * each URI's bytes into the app cache. capture first collects URIs from the action's own extra or
 * data, falling back to clip data. For each URI it looks up a display name and builds a metadata
 * JSON object, with extras passed through the recursive value converter. It then checks the
 * metadata size with BankProofShareLimits and copies the content into
 * cacheDir/bank-proof-shares/<eventID>/<index>/document under a byte cap. Failures are handled per
 * item: the entry still appears with an empty path, null metadata and an error code, and later
 * items are still processed.
 */
package com.valdetra.receive_sharing_intent;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.IntIterator;

import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Parcelable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import kotlin.io.CloseableKt;

import kotlin.ranges.IntRange;
import kotlin.ranges.RangesKt;

public final class BankProofShareCapture {

	/**
	 * Same literal as the cache subdirectory that BankProofShareLimits.eventDirectory builds under
	 * the cache directory.
	 */
	public static final String DIRECTORY = "bank-proof-shares";
	/**
	 * value skips a bundle key equal to this same literal, so the event marker never shows up in
	 * the extras JSON.
	 */
	public static final String EVENT_KEY = "io.e4a.galaxy.bank_proof_share_event";
	public static final BankProofShareCapture INSTANCE = new BankProofShareCapture();

	private BankProofShareCapture() {
	}

	/**
	 * Returns one JSON object per collected URI, in collection order. eventID must have the
	 * 8-4-4-4-12 hex form checked by eventDirectory, otherwise every item ends with COPY_FAILED
	 * rather than the call throwing.
	 */
	public final JSONArray capture(Context context, Intent intent, String eventID, String senderPackageName) {
		try {
			// uris stays empty when neither the action branch nor clip data yields anything, and
			// the loop then returns an empty array.
			Collection uris = CollectionsKt.emptyList();
			Collection shared;
			String action = intent.getAction();
			if (action == null) {
				shared = uris;
			} else {
				// The hash picks a branch and equals confirms the action. Any other action, or a
				// matching action without its URI, leaves shared empty.
				int hashCode = action.hashCode();
				if (hashCode != -1173264947) {
					if (hashCode != -1173171990) {
						ArrayList streams;
						if (hashCode == -58484670 && action.equals("android.intent.action.SEND_MULTIPLE")
								&& (streams = intent.getParcelableArrayListExtra("android.intent.extra.STREAM")) != null) {
							// Every stream in the list is kept, in its original order.
							shared = CollectionsKt.toList(streams);
						} else {
							shared = uris;
						}
					} else {
						Uri uri;
						if (action.equals("android.intent.action.VIEW") && (uri = intent.getData()) != null) {
							shared = CollectionsKt.listOf(uri);
						} else {
							shared = uris;
						}
					}
				} else {
					Parcelable stream;
					if (action.equals("android.intent.action.SEND")
							&& (stream = intent.getParcelableExtra("android.intent.extra.STREAM")) != null) {
						shared = CollectionsKt.listOf(stream);
					} else {
						shared = uris;
					}
				}
			}
			// Clip data is used for the file list only when the action's source gave nothing. When
			// both exist, clip items still appear in the metadata but are not copied.
			if (!shared.isEmpty()) {
				uris = shared;
			} else {
				// Nothing in the standard extras: fall back to the URIs carried by the clip data.
				ClipData clipData = intent.getClipData();
				if (clipData != null) {
					// Items without a URI, such as text-only items, are skipped. A clip of three
					// items where one holds only text yields two entries.
					IntRange rangeUntil = RangesKt.until(0, clipData.getItemCount());
					ArrayList clipUris = new ArrayList();
					IntIterator it = rangeUntil.iterator();
					while (it.hasNext()) {
						Uri itemUri = clipData.getItemAt(it.nextInt()).getUri();
						if (itemUri != null) {
							clipUris.add(itemUri);
						}
					}
					uris = clipUris;
				}
			}
			JSONArray output = new JSONArray();
			int index = 0;
			// index is the item's position in uris and serves both as its fileIndex and as its
			// subdirectory name.
			for (Object next : uris) {
				int i = index + 1;
				// Guards the int counter against wrapping past Integer.MAX_VALUE.
				if (index < 0) {
					CollectionsKt.throwIndexOverflow();
				}
				Uri uri = (Uri) next;
				String displayName = null;
				// The name lookup is best-effort: an exception, a null or empty cursor, or a
				// missing column all leave displayName null.
				try {
					int columnIndex;
					Cursor query = context.getContentResolver().query(uri, new String[]{"_display_name"}, null, null, null);
					if (query != null) {
						String name;
						try {
							if (query.moveToFirst()) {
								columnIndex = query.getColumnIndex("_display_name");
								if (columnIndex >= 0) {
									name = query.getString(columnIndex);
								} else {
									name = null;
								}
							} else {
								name = null;
							}
						} catch (Throwable th) {
							// Closes the cursor while keeping th as the primary exception, then
							// rethrows it to the empty catch below.
							CloseableKt.closeFinally(query, th);
							throw th;
						}
						query.close();
						displayName = name;
					}
				} catch (Exception e) {
				}
				// Set only after a successful non-empty copy; its path becomes the entry's path.
				File publishedDocument = null;
				// Document file that has to be removed again when the copy fails.
				File partialDocument = null;
				// Stays null on success; the catch sets it to one of four codes.
				String shareError = null;
				// Holds the metadata only for a fully successful item, because the catch resets
				// it.
				String originalMetaJson = null;
				String originalName = displayName;
				try {
					JSONObject put;
					JSONObject jSONObject = new JSONObject().put("uri", uri.toString());
					// Computed before anything that can fail, so originalName is reported even
					// when the copy fails.
					originalName = originalName(displayName, uri.getScheme(), uri.getPath());
					Object filename = originalName;
					if (filename == null) {
						filename = JSONObject.NULL;
					}

					put = jSONObject.put("filename", filename);
					// The MIME type comes from the intent, so every item in a multi-file share
					// gets the same value.
					Object type = intent.getType();
					if (type == null) {
						type = JSONObject.NULL;
					}
					JSONObject jSONObject2 = put.put("mimeType", type);
					CharSequence charSequenceExtra = intent.getCharSequenceExtra("android.intent.extra.TEXT");
					Object text = charSequenceExtra == null ? JSONObject.NULL : charSequenceExtra.toString();
					jSONObject = jSONObject2.put("text", text);
					CharSequence charSequenceExtra2 = intent.getCharSequenceExtra("android.intent.extra.SUBJECT");
					Object subject = charSequenceExtra2 == null ? JSONObject.NULL : charSequenceExtra2.toString();
					jSONObject = jSONObject.put("subject", subject);
					CharSequence charSequenceExtra3 = intent.getCharSequenceExtra("android.intent.extra.TITLE");
					Object title = charSequenceExtra3 == null ? JSONObject.NULL : charSequenceExtra3.toString();
					jSONObject = jSONObject.put("title", title);
					Object sender;
					if (senderPackageName == null) {
						sender = JSONObject.NULL;
					} else {
						sender = senderPackageName;
					}
					jSONObject = jSONObject.put("senderPackageName", sender);
					Object intentAction = intent.getAction();
					if (intentAction == null) {
						intentAction = JSONObject.NULL;
					}
					// A fresh identity map per item means cycle tracking never carries over
					// between items.
					jSONObject = jSONObject.put("action", intentAction).put("extras", value(intent.getExtras(), new IdentityHashMap<>()));
					ClipData clipData = intent.getClipData();
					Object clip;
					if (clipData == null) {
						clip = JSONObject.NULL;
					} else {
						JSONObject clipJson = new JSONObject();
						CharSequence label = clipData.getDescription().getLabel();
						clipJson = clipJson.put("label", label == null ? JSONObject.NULL : label.toString());
						IntRange mimeTypeRange = RangesKt.until(0, clipData.getDescription().getMimeTypeCount());
						ArrayList mimeTypes = new ArrayList(CollectionsKt.collectionSizeOrDefault(mimeTypeRange, 10));
						IntIterator mimeTypeIt = mimeTypeRange.iterator();
						while (mimeTypeIt.hasNext()) {
							mimeTypes.add(clipData.getDescription().getMimeType(mimeTypeIt.nextInt()));
						}
						clipJson = clipJson.put("mimeTypes", new JSONArray(mimeTypes));
						IntRange itemRange = RangesKt.until(0, clipData.getItemCount());
						ArrayList items = new ArrayList(CollectionsKt.collectionSizeOrDefault(itemRange, 10));
						IntIterator itemIt = itemRange.iterator();
						while (itemIt.hasNext()) {
							ClipData.Item item = clipData.getItemAt(itemIt.nextInt());
							Uri itemUri = item.getUri();
							CharSequence itemText = item.getText();
							String htmlText = item.getHtmlText();
							items.add(new JSONObject().put("uri", (itemUri == null ? JSONObject.NULL : itemUri.toString()))
									.put("text", (itemText == null ? JSONObject.NULL : itemText.toString()))
									.put("htmlText", (htmlText == null ? JSONObject.NULL : htmlText)));
						}
						clip = clipJson.put("items", new JSONArray(items));
					}

					// The metadata string is recorded before validation, but the catch clears it
					// again if this item fails.
					String metaJson = jSONObject.put("clipData", clip).toString();
					originalMetaJson = metaJson;
					BankProofShareLimits bankProofShareLimits = BankProofShareLimits.INSTANCE;
					// Throws META_TOO_LARGE above 64 KiB of UTF-8, which the catch maps to its own
					// code.
					bankProofShareLimits.validateMeta(metaJson);
					// A malformed eventID throws "Failed requirement." here. Because this runs
					// inside each item's try, every item gets COPY_FAILED.
					File eventDirectory = bankProofShareLimits.eventDirectory(context.getCacheDir(), eventID);
					File itemDirectory = new File(eventDirectory, String.valueOf(index));
					// Canonical paths confirm the item directory sits directly under the event
					// directory.
					if (Intrinsics.areEqual(itemDirectory.getCanonicalFile().getParentFile(), eventDirectory.getCanonicalFile())) {
						// mkdirs returns false when the directory already exists, so isDirectory
						// accepts a repeat capture for the same event and index.
						if (itemDirectory.mkdirs() || itemDirectory.isDirectory()) {
							File document = new File(itemDirectory, "document");
							if (Intrinsics.areEqual(document.getCanonicalFile().getParentFile(), itemDirectory.getCanonicalFile())) {
								// Set before any further step, so every later failure deletes
								// whatever file sits at this path.
								partialDocument = document;
								// A file URI inside this app's own data directory is never copied, so
								// a share cannot hand back the app's private files.
								if (Intrinsics.areEqual(uri.getScheme(), "file") && uri.getPath() != null && new File(uri.getPath()).getCanonicalFile().toPath()
										.startsWith(new File(context.getApplicationInfo().dataDir).getCanonicalFile().toPath())) {
									throw new IllegalStateException("COPY_FAILED");
								}
								// A null stream from the resolver also ends in COPY_FAILED.
								InputStream openInputStream = context.getContentResolver().openInputStream(uri);
								if (openInputStream != null) {
									try {
										FileOutputStream fileOutputStream = new FileOutputStream(document);
										try {
											// Throws FILE_TOO_LARGE past 20 MiB, leaving a partial
											// document that the catch deletes.
											bankProofShareLimits.copyBounded(openInputStream, fileOutputStream);
										} catch (Throwable th2) {
											CloseableKt.closeFinally(fileOutputStream, th2);
											throw th2;
										}
										fileOutputStream.close();
									} catch (Throwable th3) {
										CloseableKt.closeFinally(openInputStream, th3);
										throw th3;
									}
									// Both streams are closed before the length check, so length
									// reflects every byte written.
									openInputStream.close();
									// A readable source with zero bytes yields EMPTY_FILE and its
									// empty document is deleted.
									if (document.length() > 0) {
										publishedDocument = document;
									} else {
										throw new IllegalStateException("EMPTY_FILE");
									}
								} else {
									throw new IllegalStateException("COPY_FAILED");
								}
							} else {
								throw new IllegalStateException("COPY_FAILED");
							}
						} else {
							throw new IllegalStateException("COPY_FAILED");
						}
					} else {
						throw new IllegalStateException("COPY_FAILED");
					}
				} catch (Exception e2) {
					String message = e2.getMessage();
					// Every failure defaults to COPY_FAILED; only three exact messages override
					// it.
					shareError = "COPY_FAILED";
					if (message != null) {
						// The hash switch plus equals maps messages. "FILE_TOO_LARGE" keeps its
						// name, while an IOException message or "INVALID_META" stays COPY_FAILED.
						switch (message.hashCode()) {
							case -2046037683:
								if (message.equals("FILE_TOO_LARGE")) {
									shareError = "FILE_TOO_LARGE";
									break;
								}
								break;
							case -544912050:
								if (message.equals("EMPTY_FILE")) {
									shareError = "EMPTY_FILE";
									break;
								}
								break;
							case -485836138:
								if (message.equals("META_TOO_LARGE")) {
									shareError = "META_TOO_LARGE";
									break;
								}
								break;
						}
					}
					if (partialDocument != null) {
						partialDocument.delete();
					}
					// A failed item must not report metadata, even when it was built and validated
					// before the copy failed.
					originalMetaJson = null;
				}

				JSONObject jSONObject3 = new JSONObject();
				// An empty string rather than null marks an item without a copied file.
				String path = publishedDocument != null ? publishedDocument.getAbsolutePath() : null;
				if (path == null) {
					path = "";
				}
				JSONObject obj2 = jSONObject3.put("path", path).put("type", "file");
				Object type2 = intent.getType();
				if (type2 == null) {
					type2 = JSONObject.NULL;
				}
				// eventID and fileIndex let a consumer match the entry to its cache directory.
				obj2 = obj2.put("mimeType", type2)
						.put("senderPackageName", (senderPackageName == null ? JSONObject.NULL : senderPackageName)).put("eventID", eventID)
						.put("fileIndex", index);
				Object originalName2 = originalName;
				if (originalName2 == null) {
					originalName2 = JSONObject.NULL;
				}
				obj2 = obj2.put("originalName", originalName2);
				Object metaValue = originalMetaJson;
				if (metaValue == null) {
					metaValue = JSONObject.NULL;
				}
				obj2 = obj2.put("originalMetaJson", metaValue);
				Object errorValue = shareError;
				if (errorValue == null) {
					errorValue = JSONObject.NULL;
				}
				JSONObject put2 = obj2.put("shareError", errorValue);
				// Each URI adds exactly one entry, whether it succeeded or failed.
				output.put(put2);
				index = i;
			}
			return output;
		} catch (Throwable thrown) {
			// Any Throwable escaping the outer body, such as a JSONException, is rethrown
			// unchanged without a throws clause.
			throw sneakyThrow(thrown);
		}
	}

	/**
	 * The display name wins. Otherwise only file URIs fall back to the last path segment:
	 * "/sdcard/a.pdf" gives "a.pdf", "/" gives an empty name and thus null, and a content URI
	 * without a display name gives null.
	 */
	public final String originalName(String display, String scheme, String path) {
		if (display == null) {
			if (Intrinsics.areEqual(scheme, "file") && path != null) {
				String name = new File(path).getName();
				boolean isNotEmpty = name.length() > 0;
				if (isNotEmpty) {
					display = name;
					return display;
				} else {
					display = null;
				}
				return display;
			}
			return null;
		}
		return display;
	}

	// Converts an extra value to JSON, dropping binary data, binders and sensitive keys.
	private final Object value(Object value, IdentityHashMap<Object, Boolean> active) throws JSONException {
		if (value == null) {
			return JSONObject.NULL;
		} else {
			if (value instanceof CharSequence) {
				return value.toString();
			}
			// Booleans and Numbers skip every branch and are returned unchanged at the end, since
			// JSON holds them directly.
			if (!(value instanceof Boolean) && !(value instanceof Number)) {
				if (value instanceof Uri) {
					return value.toString();
				}
				// At top level, byte arrays and binders become JSON null. Inside a Bundle or Map
				// they are dropped entirely, and inside a list or object array they become null
				// through recursion.
				if (!(value instanceof byte[]) && !(value instanceof IBinder)) {
					// A value that is already being converted means a cycle.
					if (!(active.put(value, true) == null)) {
						// INVALID_META is not one of the mapped codes, so capture reports it as
						// COPY_FAILED.
						throw new IllegalStateException("INVALID_META");
					}
					try {
						JSONObject jSONDto;
						Object result;
						if (value instanceof Bundle) {
							jSONDto = new JSONObject();
							result = jSONDto;
							Iterable<String> keySet = ((Bundle) value).keySet();
							for (String key : keySet) {
								// Keys equal to the event key and keys that isSensitiveKey
								// matches, such as "X-Api-Key" normalised to "xapikey", are
								// omitted.
								if (!Intrinsics.areEqual(key, "io.e4a.galaxy.bank_proof_share_event")) {
									if (!BankProofShareLimits.INSTANCE.isSensitiveKey(key)) {
										Object itemValue = ((Bundle) value).get(key);
										if (!(itemValue instanceof byte[]) && !(itemValue instanceof IBinder)) {
											jSONDto.put(key, value(itemValue, active));
										}
									}
								}
							}
						} else if (value instanceof Map) {
							jSONDto = new JSONObject();
							result = jSONDto;
							for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
								Object key = entry.getKey();
								Object mapValue = entry.getValue();
								// Entries with non-String keys are dropped, since a JSON object
								// needs string names.
								if (!(key instanceof String) || (mapValue instanceof byte[]) || (mapValue instanceof IBinder) || BankProofShareLimits.INSTANCE.isSensitiveKey((String) key)) {
									continue;
								}
								jSONDto.put((String) key, value(mapValue, active));
							}
						} else {
							// Elements are converted recursively, so a Bundle nested in a list is
							// still filtered.
							if (value instanceof List) {
								int collectionSizeOrDefault2 = CollectionsKt.collectionSizeOrDefault((Iterable) value, 10);
								java.util.ArrayList arrayList = new java.util.ArrayList(collectionSizeOrDefault2);
								Iterator it = ((Iterable) value).iterator();
								while (it.hasNext()) {
									Object next = it.next();
									arrayList.add(value(next, active));
								}
								result = new JSONArray(arrayList);
							} else {
								if (value instanceof Object[]) {
									Object[] arr10 = (Object[]) value;
									int preferredSize = arr10.length;
									java.util.ArrayList arrayList2 = new java.util.ArrayList(preferredSize);
									for (Object element : arr10) {
										arrayList2.add(value(element, active));
									}
									result = new JSONArray(arrayList2);
								} else if (value instanceof int[]) {
									// Primitive arrays hold no nested objects, so they are wrapped
									// without recursion.
									result = new JSONArray(ArraysKt.asList((int[]) value));
								} else if (value instanceof long[]) {
									result = new JSONArray(ArraysKt.asList((long[]) value));
								} else if (value instanceof double[]) {
									result = new JSONArray(ArraysKt.asList((double[]) value));
								} else if (value instanceof float[]) {
									result = new JSONArray(ArraysKt.asList((float[]) value));
								} else if (value instanceof boolean[]) {
									result = new JSONArray(ArraysKt.asList((boolean[]) value));
								} else if (value instanceof short[]) {
									// Shorts are boxed one by one, with shortcuts for lengths 0
									// and 1.
									short[] shorts = (short[]) value;
									List newList;
									switch (shorts.length) {
										case 0:
											newList = CollectionsKt.emptyList();
											break;

										case 1:
											newList = CollectionsKt.listOf(shorts[0]);
											break;

										default:
											java.util.ArrayList arrayList3 = new java.util.ArrayList(shorts.length);
											int i2 = 0;
											int length2 = shorts.length;
											while (i2 < length2) {
												arrayList3.add(Short.valueOf(shorts[i2]));
												i2++;
											}
											newList = arrayList3;
											break;
									}
									result = new JSONArray(newList);
								} else if (value instanceof char[]) {
									// A char array is rendered as one string, not as an array.
									result = new String((char[]) value);
								} else {
									// Any other type becomes JSON null, for example a Parcelable
									// that is neither Uri nor Bundle.
									result = JSONObject.NULL;
								}
							}
						}
						return result;
					} finally {
						// Removing in finally keeps only the current ancestors active, so the same
						// Bundle under two sibling keys converts twice without error, and a thrown
						// error leaves the map clean.
						active.remove(value);
					}
				}
				return JSONObject.NULL;
			}
		}
		return value;
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		// The cast to T is erased, so the original throwable is thrown as is. The RuntimeException
		// return type lets callers write throw sneakyThrow(...) to end a path.
		throw (T) thrown;
	}
}
