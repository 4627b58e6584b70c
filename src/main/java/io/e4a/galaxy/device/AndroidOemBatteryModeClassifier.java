package io.e4a.galaxy.device;

import W6.k;

import java.util.Locale;
import java.util.Set;

import k7.i_2;

import p3.P6_2;

import t7.h_2;

/**
 * Stateless rules that turn raw battery-mode readings into states and reader routes. A null result
 * means the answer is unknown.
 */
public final class AndroidOemBatteryModeClassifier {
   private static final int APP_OP_MODE_ALLOWED = 0;
   private static final int APP_OP_MODE_IGNORED = 1;
   private static final String UNAVAILABLE_STATE = "unavailable";
   public static final AndroidOemBatteryModeClassifier INSTANCE = new AndroidOemBatteryModeClassifier();

   private AndroidOemBatteryModeClassifier() {
   }

   /**
    * Mode 0 with unrestricted TRUE is granted. Mode 0 or 1 with unrestricted FALSE is denied.
    * Every other pairing gives null, including null inputs and mode 1 with TRUE.
    */
   public final String classifyGenericState(Integer appOpMode, Boolean unrestricted) {
      if (appOpMode != null && appOpMode == 0 && i_2.a(unrestricted, Boolean.TRUE)) {
         return "granted";
      } else if (appOpMode != null && appOpMode == 0 && i_2.a(unrestricted, Boolean.FALSE)) {
         return "denied";
      } else if (appOpMode != null && appOpMode == 1 && i_2.a(unrestricted, Boolean.FALSE)) {
         return "denied";
      } else {
         return null;
      }
   }

   public final String classifyPowerKeeperState(String mode, String grantedMode, Set<String> deniedModes) {
      i_2.e(grantedMode, "grantedMode");
      i_2.e(deniedModes, "deniedModes");
      // grantedMode is checked first, so a mode that is also in deniedModes counts as granted. A
      // mode in neither gives null.
      if (i_2.a(mode, grantedMode)) {
         return "granted";
      } else {
         return k.r(deniedModes, mode) ? "denied" : null;
      }
   }

   public final Boolean hasPowerKeeperReadCapability(Boolean present, Boolean aidlReadable, Boolean providerReadable) {
      // A present value other than TRUE is returned unchanged, so FALSE and null pass through.
      if (!i_2.a(present, Boolean.TRUE)) {
         return present;
      } else if (i_2.a(aidlReadable, Boolean.TRUE) || i_2.a(providerReadable, Boolean.TRUE)) {
         return true;
      } else {
         // Both readers FALSE means not readable. One FALSE with one null stays null.
         return i_2.a(aidlReadable, Boolean.FALSE) && i_2.a(providerReadable, Boolean.FALSE) ? false : null;
      }
   }

   public final boolean isXiaomiFamilyDevice(String manufacturer, String brand, String miuiVersionName, String miuiVersionCode) {
      String normalizedBrand = null;
      String trimmedManufacturer;
      String normalizedManufacturer;
      if (manufacturer != null && (trimmedManufacturer = h_2.M(manufacturer).toString()) != null) {
         // Locale.ROOT keeps lowercasing the same in every device locale. Under a Turkish locale
         // "XIAOMI" would lowercase with a dotless i and never match.
         normalizedManufacturer = trimmedManufacturer.toLowerCase(Locale.ROOT);
         i_2.d(normalizedManufacturer, "toLowerCase(...)");
      } else {
         normalizedManufacturer = null;
      }

      if (brand != null) {
         String trimmedBrand = h_2.M(brand).toString();
         if (trimmedBrand != null) {
            normalizedBrand = trimmedBrand.toLowerCase(Locale.ROOT);
            i_2.d(normalizedBrand, "toLowerCase(...)");
         }
      }

      // A MIUI version name or code can mark the device as Xiaomi family even when manufacturer
      // and brand do not match.
      return i_2.a(normalizedManufacturer, "xiaomi") || k.r(W6.i_2.B(new String[]{"xiaomi", "redmi", "poco"}), normalizedBrand) || miuiVersionName != null && !h_2.y(miuiVersionName) || miuiVersionCode != null && !h_2.y(miuiVersionCode);
   }

   public final AndroidOemBatteryModeClassifier.GenericReaderRoute selectGenericReaderRoute(Boolean appBatterySettingsAvailable, Boolean samsungPolicyUnreadable, boolean sdkSupported) {
      // An unreadable Samsung policy is checked before the null checks, so it applies even when
      // availability is unknown.
      if (i_2.a(samsungPolicyUnreadable, Boolean.TRUE)) {
         return AndroidOemBatteryModeClassifier.GenericReaderRoute.SAMSUNG_POLICY_UNREADABLE;
      } else if (appBatterySettingsAvailable != null && samsungPolicyUnreadable != null) {
         // When the SDK is unsupported, the route only reports whether settings exist.
         // READ_APP_BATTERY_USAGE needs both SDK support and available settings.
         if (!sdkSupported && appBatterySettingsAvailable) {
            return AndroidOemBatteryModeClassifier.GenericReaderRoute.SDK_UNSUPPORTED_AVAILABLE;
         } else if (!sdkSupported) {
            return AndroidOemBatteryModeClassifier.GenericReaderRoute.SDK_UNSUPPORTED_NOT_AVAILABLE;
         } else {
            return !appBatterySettingsAvailable ? AndroidOemBatteryModeClassifier.GenericReaderRoute.APP_BATTERY_SETTINGS_UNAVAILABLE : AndroidOemBatteryModeClassifier.GenericReaderRoute.READ_APP_BATTERY_USAGE;
         }
      } else {
         return AndroidOemBatteryModeClassifier.GenericReaderRoute.CAPABILITY_UNKNOWN;
      }
   }

   public final AndroidOemBatteryModeClassifier.PowerKeeperResultSelection selectPowerKeeperResult(String aidlState, String providerState) {
      i_2.e(aidlState, "aidlState");
      i_2.e(providerState, "providerState");
      boolean aidlUnavailable = aidlState.equals("unavailable");
      boolean providerUnavailable = providerState.equals("unavailable");
      // Two available readings that differ are a conflict. When they agree, or only AIDL is
      // available, AIDL is chosen over the provider.
      if (!aidlUnavailable && !providerUnavailable && !aidlState.equals(providerState)) {
         return AndroidOemBatteryModeClassifier.PowerKeeperResultSelection.CONFLICT;
      } else if (!aidlUnavailable) {
         return AndroidOemBatteryModeClassifier.PowerKeeperResultSelection.AIDL;
      } else {
         return !providerUnavailable ? AndroidOemBatteryModeClassifier.PowerKeeperResultSelection.PROVIDER : AndroidOemBatteryModeClassifier.PowerKeeperResultSelection.UNAVAILABLE;
      }
   }

   public final AndroidOemBatteryModeClassifier.ReaderRoute selectReaderRoute(Boolean powerKeeperReadable) {
      if (i_2.a(powerKeeperReadable, Boolean.TRUE)) {
         return AndroidOemBatteryModeClassifier.ReaderRoute.POWER_KEEPER;
      } else if (i_2.a(powerKeeperReadable, Boolean.FALSE)) {
         return AndroidOemBatteryModeClassifier.ReaderRoute.ANDROID_APP_BATTERY_USAGE;
      } else if (powerKeeperReadable == null) {
         return AndroidOemBatteryModeClassifier.ReaderRoute.UNAVAILABLE;
      } else {
         throw new B2.a_2();
      }
   }

   public final AndroidOemBatteryModeClassifier.ReaderRoute selectReaderRouteWhenPowerKeeperIsAbsent(boolean xiaomiFamilyDevice) {
      // A Xiaomi-family device without PowerKeeper gets no reader. Other devices use the Android
      // app battery usage reader.
      return xiaomiFamilyDevice ? AndroidOemBatteryModeClassifier.ReaderRoute.UNAVAILABLE : AndroidOemBatteryModeClassifier.ReaderRoute.ANDROID_APP_BATTERY_USAGE;
   }

   public static enum GenericReaderRoute {
      SAMSUNG_POLICY_UNREADABLE,
      CAPABILITY_UNKNOWN,
      SDK_UNSUPPORTED_AVAILABLE,
      SDK_UNSUPPORTED_NOT_AVAILABLE,
      APP_BATTERY_SETTINGS_UNAVAILABLE,
      READ_APP_BATTERY_USAGE;

      /**
       * The entry list is built once from values() when the enum loads.
       */
      private static final c7.a_2 $ENTRIES = P6_2.a(values());

      public static c7.a_2 getEntries() {
         return $ENTRIES;
      }
   }

   public static enum PowerKeeperResultSelection {
      CONFLICT,
      AIDL,
      PROVIDER,
      UNAVAILABLE;

      private static final c7.a_2 $ENTRIES = P6_2.a(values());

      public static c7.a_2 getEntries() {
         return $ENTRIES;
      }
   }

   public static enum ReaderRoute {
      POWER_KEEPER,
      ANDROID_APP_BATTERY_USAGE,
      UNAVAILABLE;

      private static final c7.a_2 $ENTRIES = P6_2.a(values());

      public static c7.a_2 getEntries() {
         return $ENTRIES;
      }
   }
}
