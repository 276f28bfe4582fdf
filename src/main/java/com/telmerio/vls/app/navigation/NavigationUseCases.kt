package com.telmerio.vls.app.navigation

/**
 * The use cases of the navigation screen.
 */
interface NavigationUseCases
