package tech.brarerix.merchant.ui

/**
 * Aksen angka KPI.
 */
enum class KpiTone {
  Neutral,
  Accent,
  Warning,
}
