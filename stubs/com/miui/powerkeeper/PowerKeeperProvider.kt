// Stand-in for the content provider of PowerKeeper, the battery manager system app of
// Xiaomi-family devices, which these machines lack. A query whose first selection argument is a
// package name answers one "mode" row with the battery mode that a test set, or no row.
package com.miui.powerkeeper

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import java.util.concurrent.ConcurrentHashMap

class PowerKeeperProvider : ContentProvider() {
  override fun onCreate(): Boolean = true

  override fun query(
    uri: Uri,
    projection: Array<out String>?,
    selection: String?,
    selectionArgs: Array<out String>?,
    sortOrder: String?,
  ): Cursor =
    MatrixCursor(arrayOf("mode")).apply {
      selectionArgs?.firstOrNull()?.let { modes[it] }?.let { addRow(arrayOf(it)) }
    }

  override fun getType(uri: Uri): String? = null

  override fun insert(uri: Uri, values: ContentValues?): Uri? = throw UnsupportedOperationException()

  override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int =
    throw UnsupportedOperationException()

  override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int =
    throw UnsupportedOperationException()

  companion object {
    const val AUTHORITY = "com.miui.powerkeeper.battery_mode"
    val modes = ConcurrentHashMap<String, String>()
  }
}
