/*
 * Fills the login button's row. While busy is true it shows a small white progress spinner;
 * otherwise it shows the bold submit label.
 */
package tech.brarerix.merchant.feature.auth

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import tech.brarerix.merchant.R

@Composable
public fun RowScope.LoginButtonContent(busy: MutableState<Boolean>): Unit {
  // Reading busy.value during composition subscribes this content to that state, so changing it
  // swaps spinner and label on the next recomposition.
  if (busy.value) {
    CircularProgressIndicator(modifier = Modifier.size(22.dp), color = Color.White, strokeWidth = 2.dp)
  } else {
    // The label comes from string resources, and only the font weight of the theme's bodyLarge
    // style is overridden.
    Text(stringResource(R.string.login_submit), style = MaterialTheme.typography.bodyLarge.copy(fontWeight = FontWeight.SemiBold))
  }
}
