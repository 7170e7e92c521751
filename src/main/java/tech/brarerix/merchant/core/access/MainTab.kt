/*
 * Bottom navigation tabs, in the order AccessSnapshot.visibleTabs adds them.
 */
package tech.brarerix.merchant.core.access

enum class MainTab { Dashboard, Orders, Booking, Frontdesk, More }
