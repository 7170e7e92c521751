/*
 * Declares five status filter values as a plain enum with no behavior.
 */
package tech.brarerix.merchant.feature.walkin

enum class WalkInStatusFilter { All, Free, Occupied, Overstay, PendingRelease }
