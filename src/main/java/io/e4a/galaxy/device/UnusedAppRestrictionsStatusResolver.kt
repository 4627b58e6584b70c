package io.e4a.galaxy.device

/**
 * Corrects the Status that androidx returned with the AppOps and system exemption reads.
 *
 * ## Precedence
 *
 * 1. androidx reports FEATURE_NOT_AVAILABLE, or ERROR with checkError=true → **state unchanged** (Source.ANDROIDX)
 * 2. System exemption detected → **RESTRICTIONS_DISABLED** (Source.SYSTEM_EXEMPTION, exemption reasons kept)
 * 3. androidx reports RESTRICTIONS_DISABLED → **unchanged** (Source.ANDROIDX)
 * 4. AppOps user exemption (USER_EXEMPT) → **RESTRICTIONS_DISABLED** (Source.APPOPS)
 * 5. Otherwise → the androidx result is returned unchanged
 *
 * Every case records the AppOps mode in appOpsMode.
 */
object UnusedAppRestrictionsStatusResolver {

  /**
   * @param androidxStatus androidx `UnusedAppRestrictionsManager.Status`.
   * @param appOps the AppOps read.
   * @param systemExemption the system exemption read.
   * @param checkError when true, androidx.state=ERROR is treated as unsupported and not corrected.
   */
  fun resolve(
    androidxStatus: UnusedAppRestrictionsManager.Status,
    appOps: UnusedAppRestrictionsAppOpsRead,
    systemExemption: UnusedAppRestrictionsSystemExemptionRead,
    checkError: Boolean = true,
  ): UnusedAppRestrictionsManager.Status {
    // Branches are checked in order and the first match wins, so a system exemption outranks an
    // androidx RESTRICTIONS_DISABLED report, and the AppOps user exemption applies only when
    // neither has already decided.
    return when {
      // (1) androidx reports unsupported → left alone.
      androidxStatus.state == UnusedAppRestrictionsManager.State.FEATURE_NOT_AVAILABLE -> {
        // FEATURE_NOT_AVAILABLE is never corrected, even when a system or user exemption is
        // present.
        androidxStatus.copy(
          source = UnusedAppRestrictionsManager.Source.ANDROIDX,
          appOpsMode = appOps.mode,
          systemExemptionReasons = emptyList(),
        )
      }
      // With checkError=false, ERROR falls through, so an exemption below can still turn it into
      // RESTRICTIONS_DISABLED.
      checkError && androidxStatus.state == UnusedAppRestrictionsManager.State.ERROR -> {
        androidxStatus.copy(
          source = UnusedAppRestrictionsManager.Source.ANDROIDX,
          appOpsMode = appOps.mode,
          systemExemptionReasons = emptyList(),
        )
      }

      // (2) System exemption → RESTRICTIONS_DISABLED
      systemExemption.exemption == UnusedAppRestrictionsSystemExemption.EXEMPT -> {
        // Only this branch keeps the exemption reasons; every other branch clears them to an empty
        // list.
        androidxStatus.copy(
          state = UnusedAppRestrictionsManager.State.RESTRICTIONS_DISABLED,
          source = UnusedAppRestrictionsManager.Source.SYSTEM_EXEMPTION,
          appOpsMode = appOps.mode,
          systemExemptionReasons = systemExemption.reasons,
        )
      }

      // (3) androidx reports RESTRICTIONS_DISABLED → unchanged.
      androidxStatus.state == UnusedAppRestrictionsManager.State.RESTRICTIONS_DISABLED -> {
        androidxStatus.copy(
          source = UnusedAppRestrictionsManager.Source.ANDROIDX,
          appOpsMode = appOps.mode,
          systemExemptionReasons = emptyList(),
        )
      }

      // (4) The user exempted the app in AppOps → corrected to RESTRICTIONS_DISABLED
      appOps.userExemption == UnusedAppRestrictionsUserExemption.USER_EXEMPT -> {
        androidxStatus.copy(
          state = UnusedAppRestrictionsManager.State.RESTRICTIONS_DISABLED,
          source = UnusedAppRestrictionsManager.Source.APPOPS,
          appOpsMode = appOps.mode,
          systemExemptionReasons = emptyList(),
        )
      }

      // (5) Otherwise → the androidx result unchanged (the resolver corrects nothing)
      else -> {
        androidxStatus.copy(
          source = UnusedAppRestrictionsManager.Source.ANDROIDX,
          appOpsMode = appOps.mode,
          systemExemptionReasons = emptyList(),
        )
      }
    }
  }
}
