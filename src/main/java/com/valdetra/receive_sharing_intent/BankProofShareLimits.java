package com.valdetra.receive_sharing_intent;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Locale;
import java.util.regex.Pattern;

import kotlin.collections.ArraysKt;

import kotlin.jvm.internal.Intrinsics;

import kotlin.text.Charsets;
import kotlin.text.StringsKt;

public final class BankProofShareLimits {

	/**
	 * 20 MiB, the most bytes that copyBounded copies.
	 */
	public static final int FILE_BYTES = 20 * 1024 * 1024;
	/**
	 * 64 KiB, the most encoded bytes that validateMeta accepts.
	 */
	public static final int META_BYTES = 64 * 1024;
	public static final BankProofShareLimits INSTANCE = new BankProofShareLimits();

	private BankProofShareLimits() {
	}

	/**
	 * The limit is checked before writing each chunk, so no more than FILE_BYTES ever reach
	 * the output. A file of exactly that size passes. The int count cannot overflow, since it
	 * stops one 8192-byte read past the limit.
	 */
	public final void copyBounded(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[8192];
		int copiedBytes = 0;
		while (true) {
			int read = input.read(buffer);
			if (read < 0) {
				return;
			}
			copiedBytes = copiedBytes + read;
			if (copiedBytes > FILE_BYTES) {
				throw new IllegalArgumentException("FILE_TOO_LARGE");
			}
			output.write(buffer, 0, read);
		}
	}

	public final File eventDirectory(File cache, String eventID) {
		try {
			// Only the 8-4-4-4-12 hex UUID form is accepted, which keeps separators and ".." out
			// of the directory name.
			Pattern eventIdPattern = Pattern.compile("^[0-9a-fA-F]{8}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{4}-[0-9a-fA-F]{12}$");
			if (!eventIdPattern.matcher(eventID).matches()) {
				throw new IllegalArgumentException("Failed requirement.");
			}
			// Both the share directory and the event directory must stay inside the cache directory.
			File shareDirectory = new File(cache, "bank-proof-shares");
			File canonicalShareDirectory = shareDirectory.getCanonicalFile();
			// Compared against the canonical cache path plus the fixed name, so a share directory
			// that resolves outside the cache is rejected.
			File expectedShareDirectory = new File(cache.getCanonicalFile(), "bank-proof-shares");
			if (!Intrinsics.areEqual(canonicalShareDirectory, expectedShareDirectory)) {
				throw new IllegalArgumentException("Failed requirement.");
			}
			File eventDirectory = new File(shareDirectory, eventID);
			File parentFile = eventDirectory.getCanonicalFile().getParentFile();
			if (!Intrinsics.areEqual(parentFile, shareDirectory.getCanonicalFile())) {
				throw new IllegalArgumentException("Failed requirement.");
			}
			return eventDirectory;
		} catch (Throwable thrown) {
			throw sneakyThrow(thrown);
		}
	}

	public final boolean isSensitiveKey(String key) {
		// Lower-casing and removing "-" and "_" makes "X-Api-Key" and "Set_Cookie" match "xapikey"
		// and "setcookie".
		String lowerCase = key.toLowerCase(Locale.ROOT);
		String replace = StringsKt.replace(StringsKt.replace(lowerCase, "-", "", false), "_", "", false);
		return ArraysKt.asList(new String[]{"authorization", "proxyauthorization", "xapikey", "xsignature", "cookie", "setcookie"}).contains(replace);
	}

	public final void validateMeta(String meta) {
		// Measured in encoded bytes, not characters, so multi-byte text reaches the limit sooner.
		// Exactly META_BYTES passes.
		byte[] bytes = meta.getBytes(Charsets.UTF_8);
		if (bytes.length > META_BYTES) {
			throw new IllegalArgumentException("META_TOO_LARGE");
		}
	}

	// Rethrows a checked exception without declaring it.
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}
}
