/*
 * Models a three-part app version that sorts numerically and is built either from an integer
 * version code or from a dotted string, Jackson going through parse.
 */
package config

import com.fasterxml.jackson.annotation.JsonCreator

/**
 * A "major.minor.patch" version. Version codes carry it as major * 10000 + minor * 100 + patch.
 */
class AppVersion(val major: Int, val minor: Int, val patch: Int) : Comparable<AppVersion> {

    /**
     * Compares major first, then minor, then patch: 1.10.0 ranks above 1.9.5.
     */
    override fun compareTo(other: AppVersion): Int =
        compareValuesBy(this, other, AppVersion::major, AppVersion::minor, AppVersion::patch)

    override fun toString() = "$major.$minor.$patch"

    companion object {
        /**
         * Example: 30205 gives 3.2.5; minor and patch each take two decimal digits.
         */
        fun fromCode(code: Int) = AppVersion(code / 10000, code / 100 % 100, code % 100)

        /**
         * Missing parts count as 0: "3" is 3.0.0.
         */
        @JvmStatic
        @JsonCreator
        fun parse(name: String): AppVersion {
            val parts = name.split('.').map { it.trim().toInt() }
            return AppVersion(parts.getOrElse(0) { 0 }, parts.getOrElse(1) { 0 }, parts.getOrElse(2) { 0 })
        }
    }
}
