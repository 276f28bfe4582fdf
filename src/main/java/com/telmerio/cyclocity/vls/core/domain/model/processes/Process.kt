/*
 * Subclasses fix type through the constructor, and Default passes "DEFAULT".
 */
package com.telmerio.cyclocity.vls.core.domain.model.processes

/**
 * A process that the back end runs on an account; [type] names it.
 */
abstract class Process(val type: String) {
    class Default : Process("DEFAULT")
}
