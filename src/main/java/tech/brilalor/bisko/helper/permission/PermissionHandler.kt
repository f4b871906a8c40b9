package tech.brilalor.bisko.helper.permission

/**
 * Told once how a permission check ended.
 */
abstract class PermissionHandler {
    abstract fun onGranted()

    open fun onDenied() {
    }
}
