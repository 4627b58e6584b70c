package io.e4a.galaxy.device;

import V6.g_2;

import W6.x_2;

import java.util.Map;

import k7.i_2;

public final class AndroidAutostartReader {
   public static final AndroidAutostartReader INSTANCE = new AndroidAutostartReader();

   private AndroidAutostartReader() {
   }

   /**
    * A result of 0 maps to ENABLED, 1 to DISABLED, null to NO_INFO, and any other value to
    * UNEXPECTED_RESULT.
    */
   public final Map<String, Object> read(j7.a_2 query) {
      i_2.e(query, "query");

      try {
         Object result = query.invoke();
         return i_2.a(result, 0) ? x_2.c(new g_2("state", "ENABLED")) : (i_2.a(result, 1) ? x_2.c(new g_2("state", "DISABLED")) : (result == null ? x_2.d(new g_2("state", "NO_INFO"), new g_2("diagnosticCode", "autostart_no_info")) : x_2.d(new g_2("state", "UNEXPECTED_RESULT"), new g_2("diagnosticCode", "autostart_unknown_mode"))));
      } catch (Throwable e) {
         // Any throwable from the query becomes NO_INFO with its own diagnostic code, so query
         // failures do not reach the caller.
         return x_2.d(new g_2("state", "NO_INFO"), new g_2("diagnosticCode", "autostart_read_failed"));
      }
   }
}
