/*
 * Draws the merchant dashboard's KPI cards and the grey placeholder blocks shown while the
 * dashboard loads. MerchantKpiCard turns a KpiTone into an optional side rail colour and a
 * background tint, then stacks the title, the value and an optional subtitle.
 * MerchantDashboardSkeleton builds its loading layout only from MerchantSkeletonBlock instances,
 * sized so they roughly follow the loaded dashboard.
 */
package tech.brarerix.merchant.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.brarerix.merchant.ui.theme.MerchantBrand
import tech.brarerix.merchant.ui.theme.MerchantRadius
import tech.brarerix.merchant.ui.theme.MerchantSpacing
import tech.brarerix.merchant.ui.theme.MerchantStatusColor

/** How a KPI card is toned. */
enum class KpiTone { Neutral, Accent, Warning }

/**
 * Compact KPI card. Optionally tap-actionable. Uses the shared
 * spacing/shape/brand tokens.
 */
@Composable
fun MerchantKpiCard(
    title: String,
    value: String,
    modifier: Modifier = Modifier,
    subtitle: String? = null,
    tone: KpiTone = KpiTone.Neutral,
    onClick: (() -> Unit)? = null,
) {
    // A null rail means no rail is drawn. Only Accent and Warning get a coloured bar; Neutral
    // cards start directly with the text column.
    val rail = when (tone) {
        KpiTone.Accent -> MerchantBrand.Primary
        KpiTone.Warning -> MerchantStatusColor.Pending
        KpiTone.Neutral -> null
    }
    // Tinted tones use their rail colour at low alpha (6% for Accent, 8% for Warning), so the tint
    // matches the bar. Neutral falls back to the theme surface.
    val container = when (tone) {
        KpiTone.Accent -> MerchantBrand.Primary.copy(alpha = 0.06f)
        KpiTone.Warning -> MerchantStatusColor.Pending.copy(alpha = 0.08f)
        KpiTone.Neutral -> MaterialTheme.colorScheme.surface
    }

    // Modifier order matters here. The background and the click target are added before the
    // padding, so both cover the whole padded card. The caller's modifier comes first, followed by
    // the fixed 140dp width.
    Row(
        modifier = modifier
            .width(140.dp)
            .background(container, MerchantRadius.CardShape)
            .let { base ->
                if (onClick != null) base.clickable(onClick = onClick) else base
            }
            .padding(MerchantSpacing.CardPadding),
        horizontalArrangement = Arrangement.spacedBy(0.dp),
        verticalAlignment = Alignment.Top,
    ) {
        // The rail and its spacer appear together. A Neutral card therefore has no leading gap
        // either.
        if (rail != null) {
            Box(
                modifier = Modifier
                    .width(MerchantSpacing.Rail)
                    .height(56.dp)
                    .background(rail, RoundedCornerShape(2.dp))
                    .align(Alignment.CenterVertically),
            )
            // The row's spacing is 0dp, so this empty box supplies the only gap between the rail
            // and the text, one Grid unit wide.
            Box(modifier = Modifier.width(MerchantSpacing.Grid)) {}
        }
        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text(
                text = title,
                style = MaterialTheme.typography.labelMedium,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.7f),
            )
            Text(
                text = value,
                style = MaterialTheme.typography.headlineSmall,
                fontWeight = FontWeight.Bold,
            )
            // A null, empty or whitespace-only subtitle adds no line. This keeps the value as the
            // last item, with no blank 4dp gap after it. Inside the check, subtitle is smart-cast
            // to a non-null String.
            if (!subtitle.isNullOrBlank()) {
                Text(
                    text = subtitle,
                    style = MaterialTheme.typography.labelSmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                    maxLines = 2,
                )
            }
        }
    }
}

/**
 * A flat placeholder block used to compose skeleton loading states.
 */
@Composable
fun MerchantSkeletonBlock(modifier: Modifier = Modifier, height: Int = 72) {
    // The height parameter is a plain Int read as dp, so 72 becomes 72.dp. Because the caller's
    // modifier is applied first, a width it sets (such as 160.dp) wins over fillMaxWidth. Without
    // one, the block spans the full width.
    Box(
        modifier = modifier
            .fillMaxWidth()
            .height(height.dp)
            .background(
                MaterialTheme.colorScheme.onSurface.copy(alpha = 0.08f),
                MerchantRadius.CompactShape,
            ),
    )
}

/** A simple skeleton layout for the dashboard while it loads. */
@Composable
fun MerchantDashboardSkeleton(modifier: Modifier = Modifier) {
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(MerchantSpacing.CardPadding),
        verticalArrangement = Arrangement.spacedBy(MerchantSpacing.Section),
    ) {
        // Two narrow bars stand in for a heading and its subheading.
        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            MerchantSkeletonBlock(modifier = Modifier.width(160.dp), height = 22)
            MerchantSkeletonBlock(modifier = Modifier.width(220.dp), height = 14)
        }
        Row(horizontalArrangement = Arrangement.spacedBy(MerchantSpacing.ChipGap)) {
            // Three 132dp by 88dp blocks stand in for a row of cards.
            repeat(3) { MerchantSkeletonBlock(modifier = Modifier.width(132.dp), height = 88) }
        }
        // A short label bar, followed by three full-width 64dp rows that stand in for a list.
        Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
            MerchantSkeletonBlock(modifier = Modifier.width(100.dp), height = 16)
            repeat(3) { MerchantSkeletonBlock(height = 64) }
        }
    }
}
