package com.telmerio.vls.app.permissions

import javax.inject.Inject

/**
 * Checks the runtime permissions that the screens ask for.
 */
class PermissionChecker @Inject constructor()
