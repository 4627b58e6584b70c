package io.e4a.galaxy.device

/**
 * androidx が返した Status を AppOps とシステム適用除外の読取結果で補正します。
 *
 * ## 優先順位
 *
 * 1. androidx が FEATURE_NOT_AVAILABLE、または checkError=true で ERROR を報告 → **state はそのまま** (Source.ANDROIDX)
 * 2. システム適用除外検知 → **RESTRICTIONS_DISABLED** (Source.SYSTEM_EXEMPTION, 除外理由を保持)
 * 3. androidx が RESTRICTIONS_DISABLED 報告 → **そのまま** (Source.ANDROIDX)
 * 4. AppOps のユーザー除外 (USER_EXEMPT) → **RESTRICTIONS_DISABLED** (Source.APPOPS)
 * 5. その他 → androidx 結果をそのまま返す
 *
 * どの場合も AppOps のモードを appOpsMode に記録します。
 */
object UnusedAppRestrictionsStatusResolver {

  /**
   * @param androidxStatus androidx `UnusedAppRestrictionsManager.Status`。
   * @param appOps AppOps 読取結果。
   * @param systemExemption システム適用除外読取結果。
   * @param checkError true のとき androidx.state=ERROR を Unsupported として扱い補正を抑制する。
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
      // (1) androidx が Unsupported を報告 → 触らない。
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

      // (2) システム適用除外 → RESTRICTIONS_DISABLED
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

      // (3) androidx が RESTRICTIONS_DISABLED を報告 → そのまま。
      androidxStatus.state == UnusedAppRestrictionsManager.State.RESTRICTIONS_DISABLED -> {
        androidxStatus.copy(
          source = UnusedAppRestrictionsManager.Source.ANDROIDX,
          appOpsMode = appOps.mode,
          systemExemptionReasons = emptyList(),
        )
      }

      // (4) AppOps でユーザーが除外している → RESTRICTIONS_DISABLED に補正
      appOps.userExemption == UnusedAppRestrictionsUserExemption.USER_EXEMPT -> {
        androidxStatus.copy(
          state = UnusedAppRestrictionsManager.State.RESTRICTIONS_DISABLED,
          source = UnusedAppRestrictionsManager.Source.APPOPS,
          appOpsMode = appOps.mode,
          systemExemptionReasons = emptyList(),
        )
      }

      // (5) その他 → androidx 結果そのまま (Resolver は補正しない)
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
