/*
 * Builds a product card's body as a ColumnScope lambda: a padded column with a title row for name
 * and price, a line for surface and duration, and a full-width order button only when canReorder
 * is true. Clicking that button stores the card's product in creatingState through
 * ProductCreateClick, and the caller learns of the choice by reading that state.
 */
package tech.brarerix.merchant.feature.traffic

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.brarerix.merchant.core.models.TrafficProduct

@Composable
internal fun ProductCardContent(
    product: TrafficProduct,
    canReorder: Boolean,
    creatingState: MutableState<TrafficProduct?>,
): @Composable ColumnScope.() -> Unit = {
                    Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(
                        modifier = Modifier.fillMaxWidth(),
                        horizontalArrangement = Arrangement.SpaceBetween,
                        verticalAlignment = Alignment.Top,
                    ) {
                        // When nameZh is null the surface label becomes the title; weight(1f)
                        // gives the name all the width the price leaves, so the price stays at the
                        // right edge.
                        Text(
                            product.nameZh ?: surfaceLabel(product.surface),
                            style = MaterialTheme.typography.titleMedium,
                            modifier = Modifier.weight(1f),
                            fontWeight = FontWeight.SemiBold,
                        )
                        // A null price prints as ¥— rather than failing; a price of 99 prints as
                        // ¥99.
                        Text(
                            text = "¥${product.price ?: "—"}",
                            style = MaterialTheme.typography.titleMedium,
                            color = MaterialTheme.colorScheme.primary,
                        )
                    }
                    // A null durationDays is shown as 7, so such a product reads as its surface
                    // label followed by · 7 天.
                    Text(
                        "${surfaceLabel(product.surface)} · ${product.durationDays ?: 7} 天",
                        style = MaterialTheme.typography.bodySmall,
                        color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                    )
                    if (canReorder) {
                        // The click lambda is remembered per product, so recompositions reuse it
                        // until a different product is passed in.
                        Button(onClick = remember(product) { ProductCreateClick(product, creatingState) }, modifier = Modifier.fillMaxWidth()) {
                            Text("下单购买")
                        }
                    }
                }
                }
