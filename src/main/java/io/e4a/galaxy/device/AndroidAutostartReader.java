/*
 * Maps the value a caller-supplied query returns to an autostart state map: 0 is ENABLED, 1 is
 * DISABLED, null is NO_INFO and anything else is UNEXPECTED_RESULT, the last two also carrying a
 * diagnosticCode.
 */
package io.e4a.galaxy.device;

import kotlin.Pair;

import kotlin.collections.MapsKt;

import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class AndroidAutostartReader {
   public static final AndroidAutostartReader INSTANCE = new AndroidAutostartReader();

   private AndroidAutostartReader() {
   }

   public final Map<String, Object> read(kotlin.jvm.functions.Function0 query) {
      Intrinsics.checkNotNullParameter(query, "query");

      try {
         Object result = query.invoke();
         // Matching uses equals against boxed Integers, so a Long 0 becomes UNEXPECTED_RESULT.
         return Intrinsics.areEqual(result, 0) ? MapsKt.mapOf(new Pair("state", "ENABLED")) : (Intrinsics.areEqual(result, 1) ? MapsKt.mapOf(new Pair("state", "DISABLED")) : (result == null ? MapsKt.mapOf(new Pair("state", "NO_INFO"), new Pair("diagnosticCode", "autostart_no_info")) : MapsKt.mapOf(new Pair("state", "UNEXPECTED_RESULT"), new Pair("diagnosticCode", "autostart_unknown_mode"))));
      } catch (Throwable e) {
         // Anything the query throws becomes NO_INFO with a distinct code.
         return MapsKt.mapOf(new Pair("state", "NO_INFO"), new Pair("diagnosticCode", "autostart_read_failed"));
      }
   }
}
