package tech.brilalor.bisko.helper.permission

import android.app.Activity
import android.content.pm.PackageManager
import android.os.Bundle

/**
 * Asks the user for the permissions in its intent, tells the waiting handler the answer and finishes.
 */
class PermissionsActivity : Activity() {

    companion object {
        const val EXTRA_PERMISSIONS = "permissions"
        private const val REQUEST_CODE = 1

        /**
         * Set by Permissions.check before the activity starts.
         */
        internal var handler: PermissionHandler? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestPermissions(intent.getStringArrayExtra(EXTRA_PERMISSIONS) ?: arrayOf(), REQUEST_CODE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        val granted = grantResults.isNotEmpty() && grantResults.all { it == PackageManager.PERMISSION_GRANTED }
        handler?.let { if (granted) it.onGranted() else it.onDenied() }
        handler = null
        finish()
    }
}
