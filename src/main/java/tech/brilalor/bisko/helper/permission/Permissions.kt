package tech.brilalor.bisko.helper.permission

import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager

object Permissions {
    /**
     * Calls onGranted at once when every permission is held; otherwise [PermissionsActivity] asks
     * the user. The SDK shows no rationale and passes no options, so both may be null.
     */
    fun check(
        context: Context,
        permissions: Array<String>,
        rationale: String?,
        options: Any?,
        handler: PermissionHandler
    ) {
        if (permissions.all { context.checkSelfPermission(it) == PackageManager.PERMISSION_GRANTED }) {
            handler.onGranted()
            return
        }
        PermissionsActivity.handler = handler
        context.startActivity(
            Intent(context, PermissionsActivity::class.java)
                .putExtra(PermissionsActivity.EXTRA_PERMISSIONS, permissions)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
}
