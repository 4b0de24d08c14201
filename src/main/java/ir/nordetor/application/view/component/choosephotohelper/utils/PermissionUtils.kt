package ir.nordetor.application.view.component.choosephotohelper.utils

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat

/** For determining whether a list of [permissionList] are granted or not.
 * @return true if **all** permissions are granted, false otherwise.
 */
fun hasPermissions(context: Context, vararg permissionList: String): Boolean {
    // Runtime permissions start at API 23; below it they are granted at install, so this returns
    // true. An empty list also returns true.
    if (Build.VERSION.SDK_INT < 23) return true
    for (element in permissionList) {
        val result = ContextCompat.checkSelfPermission(context, element)
        if (result != PackageManager.PERMISSION_GRANTED) return false
    }
    return true
}
/** For determining whether a list of [permissions] are granted or not.
 * @return a List of Pairs that contain permission name to granted Boolean
 */
fun hasPermissions(context: Context, permissions: List<String>): List<Pair<String, Boolean>> {
    // Below API 23 the result is empty rather than a list of pairs marked granted.
    if (Build.VERSION.SDK_INT < 23) return mutableListOf()
    val permissionStatusList = mutableListOf<Pair<String, Boolean>>()
    permissions.forEach { permissionStatusList.add(it to (ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED)) }
    return permissionStatusList
}
