/*
 * Names the four inbox queues that a dashboard deep link can target.
 */
package tech.brarerix.merchant.core.deeplink

enum class DashboardInboxKind { Confirm, Review, Refund, Reschedule }
