/*
 * Stateless decision rules for reading an app's battery restriction across device families, where
 * a null input means unknown. Route selectors choose which reader to use, the classifiers turn raw
 * readings into "granted", "denied" or null, and selectPowerKeeperResult reconciles two readings
 * of the same setting.
 */
package io.e4a.galaxy.device;

import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

import java.util.Locale;
import java.util.Set;

import kotlin.jvm.internal.Intrinsics;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

import kotlin.text.StringsKt;

public final class AndroidOemBatteryModeClassifier {
   /**
    * App-op codes compared in classifyGenericState; any other mode yields null.
    */
   private static final int APP_OP_MODE_ALLOWED = 0;
   private static final int APP_OP_MODE_IGNORED = 1;
   /**
    * Reading value that selectPowerKeeperResult treats as missing.
    */
   private static final String UNAVAILABLE_STATE = "unavailable";
   public static final AndroidOemBatteryModeClassifier INSTANCE = new AndroidOemBatteryModeClassifier();

   private AndroidOemBatteryModeClassifier() {
   }

   /**
    * Combines an app-op mode with an unrestricted flag: allowed plus true is granted, allowed plus
    * false or ignored plus false is denied, and every other pairing, including any null or ignored
    * plus true, returns null.
    */
   public final String classifyGenericState(Integer appOpMode, Boolean unrestricted) {
      if (appOpMode != null && appOpMode == APP_OP_MODE_ALLOWED && Intrinsics.areEqual(unrestricted, Boolean.TRUE)) {
         return "granted";
      } else if (appOpMode != null && appOpMode == APP_OP_MODE_ALLOWED && Intrinsics.areEqual(unrestricted, Boolean.FALSE)) {
         return "denied";
      } else if (appOpMode != null && appOpMode == APP_OP_MODE_IGNORED && Intrinsics.areEqual(unrestricted, Boolean.FALSE)) {
         return "denied";
      } else {
         return null;
      }
   }

   /**
    * An exact match on grantedMode wins before deniedModes is checked; a null mode never equals
    * the non-null grantedMode and is denied only if deniedModes holds null.
    */
   public final String classifyPowerKeeperState(String mode, String grantedMode, Set<String> deniedModes) {
      Intrinsics.checkNotNullParameter(grantedMode, "grantedMode");
      Intrinsics.checkNotNullParameter(deniedModes, "deniedModes");
      if (Intrinsics.areEqual(mode, grantedMode)) {
         return "granted";
      } else {
         return CollectionsKt.contains(deniedModes, mode) ? "denied" : null;
      }
   }

   /**
    * Three-valued: a present flag other than TRUE is returned as is; when present, either reader
    * TRUE gives true, both FALSE gives false, and any other mix, such as FALSE with null, gives
    * null.
    */
   public final Boolean hasPowerKeeperReadCapability(Boolean present, Boolean aidlReadable, Boolean providerReadable) {
      if (!Intrinsics.areEqual(present, Boolean.TRUE)) {
         return present;
      } else if (Intrinsics.areEqual(aidlReadable, Boolean.TRUE) || Intrinsics.areEqual(providerReadable, Boolean.TRUE)) {
         return true;
      } else {
         return Intrinsics.areEqual(aidlReadable, Boolean.FALSE) && Intrinsics.areEqual(providerReadable, Boolean.FALSE) ? false : null;
      }
   }

   /**
    * Manufacturer and brand are trimmed and lowercased with Locale.ROOT, so a brand of " Redmi "
    * matches; a non-blank MIUI version name or code alone is also enough.
    */
   public final boolean isXiaomiFamilyDevice(String manufacturer, String brand, String miuiVersionName, String miuiVersionCode) {
      String normalizedBrand = null;
      String trimmedManufacturer;
      String normalizedManufacturer;
      if (manufacturer != null && (trimmedManufacturer = StringsKt.trim(manufacturer).toString()) != null) {
         normalizedManufacturer = trimmedManufacturer.toLowerCase(Locale.ROOT);
         Intrinsics.checkNotNullExpressionValue(normalizedManufacturer, "toLowerCase(...)");
      } else {
         normalizedManufacturer = null;
      }

      if (brand != null) {
         String trimmedBrand = StringsKt.trim(brand).toString();
         if (trimmedBrand != null) {
            normalizedBrand = trimmedBrand.toLowerCase(Locale.ROOT);
            Intrinsics.checkNotNullExpressionValue(normalizedBrand, "toLowerCase(...)");
         }
      }

      return Intrinsics.areEqual(normalizedManufacturer, "xiaomi") || CollectionsKt.contains(ArraysKt.asList(new String[]{"xiaomi", "redmi", "poco"}), normalizedBrand) || miuiVersionName != null && !StringsKt.isBlank(miuiVersionName) || miuiVersionCode != null && !StringsKt.isBlank(miuiVersionCode);
   }

   /**
    * Order matters: an unreadable Samsung policy wins first, then any null input gives
    * CAPABILITY_UNKNOWN, then an unsupported SDK splits on availability, and only a supported SDK
    * with settings available reaches READ_APP_BATTERY_USAGE. For example (true, false, false)
    * gives SDK_UNSUPPORTED_AVAILABLE.
    */
   public final AndroidOemBatteryModeClassifier.GenericReaderRoute selectGenericReaderRoute(Boolean appBatterySettingsAvailable, Boolean samsungPolicyUnreadable, boolean sdkSupported) {
      if (Intrinsics.areEqual(samsungPolicyUnreadable, Boolean.TRUE)) {
         return AndroidOemBatteryModeClassifier.GenericReaderRoute.SAMSUNG_POLICY_UNREADABLE;
      } else if (appBatterySettingsAvailable != null && samsungPolicyUnreadable != null) {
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

   /**
    * Two usable but different states give CONFLICT; otherwise AIDL is preferred whenever it is
    * usable, so equal states pick AIDL, and PROVIDER is used only when AIDL is unavailable. For
    * example ("unavailable", "granted") gives PROVIDER, and both unavailable give UNAVAILABLE.
    */
   public final AndroidOemBatteryModeClassifier.PowerKeeperResultSelection selectPowerKeeperResult(String aidlState, String providerState) {
      Intrinsics.checkNotNullParameter(aidlState, "aidlState");
      Intrinsics.checkNotNullParameter(providerState, "providerState");
      boolean aidlUnavailable = aidlState.equals(UNAVAILABLE_STATE);
      boolean providerUnavailable = providerState.equals(UNAVAILABLE_STATE);
      if (!aidlUnavailable && !providerUnavailable && !aidlState.equals(providerState)) {
         return AndroidOemBatteryModeClassifier.PowerKeeperResultSelection.CONFLICT;
      } else if (!aidlUnavailable) {
         return AndroidOemBatteryModeClassifier.PowerKeeperResultSelection.AIDL;
      } else {
         return !providerUnavailable ? AndroidOemBatteryModeClassifier.PowerKeeperResultSelection.PROVIDER : AndroidOemBatteryModeClassifier.PowerKeeperResultSelection.UNAVAILABLE;
      }
   }

   /**
    * The final throw is unreachable, since every Boolean equals TRUE or FALSE or is null.
    */
   public final AndroidOemBatteryModeClassifier.ReaderRoute selectReaderRoute(Boolean powerKeeperReadable) {
      if (Intrinsics.areEqual(powerKeeperReadable, Boolean.TRUE)) {
         return AndroidOemBatteryModeClassifier.ReaderRoute.POWER_KEEPER;
      } else if (Intrinsics.areEqual(powerKeeperReadable, Boolean.FALSE)) {
         return AndroidOemBatteryModeClassifier.ReaderRoute.ANDROID_APP_BATTERY_USAGE;
      } else if (powerKeeperReadable == null) {
         return AndroidOemBatteryModeClassifier.ReaderRoute.UNAVAILABLE;
      } else {
         throw new kotlin.NoWhenBranchMatchedException();
      }
   }

   /**
    * A Xiaomi-family device without PowerKeeper gets no reader, while other devices fall back to
    * the generic app battery usage route.
    */
   public final AndroidOemBatteryModeClassifier.ReaderRoute selectReaderRouteWhenPowerKeeperIsAbsent(boolean xiaomiFamilyDevice) {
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
       * Cached constant list returned by getEntries; the other two enums do the same.
       */
      private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

      public static EnumEntries getEntries() {
         return $ENTRIES;
      }
   }

   public static enum PowerKeeperResultSelection {
      CONFLICT,
      AIDL,
      PROVIDER,
      UNAVAILABLE;

      private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

      public static EnumEntries getEntries() {
         return $ENTRIES;
      }
   }

   public static enum ReaderRoute {
      POWER_KEEPER,
      ANDROID_APP_BATTERY_USAGE,
      UNAVAILABLE;

      private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

      public static EnumEntries getEntries() {
         return $ENTRIES;
      }
   }
}
