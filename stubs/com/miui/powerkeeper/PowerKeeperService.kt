// Stand-in for the bound service of PowerKeeper, the battery manager system app of Xiaomi-family
// devices, which these machines lack. Transaction GET_MODE reads a package name and answers the
// battery mode that a test set for it.
package com.miui.powerkeeper

import android.app.Service
import android.content.Intent
import android.os.Binder
import android.os.IBinder
import android.os.Parcel
import java.util.concurrent.ConcurrentHashMap

class PowerKeeperService : Service() {
  override fun onBind(intent: Intent?): IBinder = ModeBinder()

  private class ModeBinder : Binder() {
    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
      if (code != GET_MODE) return super.onTransact(code, data, reply, flags)
      reply?.writeString(data.readString()?.let { modes[it] })
      return true
    }
  }

  companion object {
    const val GET_MODE = IBinder.FIRST_CALL_TRANSACTION
    val modes = ConcurrentHashMap<String, String>()
  }
}
