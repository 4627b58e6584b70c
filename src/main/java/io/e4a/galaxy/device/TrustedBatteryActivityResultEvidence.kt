package io.e4a.galaxy.device

/**
 * Handed over when the battery settings activity returns: its request and result codes, and when
 * the result came back (System.currentTimeMillis()).
 */
class TrustedBatteryActivityResultEvidence(
  val requestCode: Int,
  val resultCode: Int,
  val returnedAtMillis: Long,
)
