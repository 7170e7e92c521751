/*
 * Renders the scrollable form body of a package edit dialog, binding every control to MutableState
 * holders supplied by the caller, so each edit lands directly in state the caller owns. Text
 * fields hold the name, description and both prices as raw strings; the media fields use the api
 * to set the cover URL and gallery URLs; switches flip the active and featured flags. A service
 * checklist adds or removes ids in an immutable set. The loading flag, available services and
 * error are only read here, so whatever loads services or reports errors must update those holders
 * for this body to change.
 */
package tech.brarerix.merchant.feature.packages

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Checkbox
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.models.MerchantServiceItem
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.core.ui.MediaGalleryField
import tech.brarerix.merchant.core.ui.MediaImageField

/**
 * Holds no state of its own; the same holders can be shared with the code that builds and saves
 * the package.
 */
internal class PackageEditDialogBody(
    private val api: MerchantConsoleApi,
    private val name: MutableState<String>,
    private val description: MutableState<String>,
    private val packagePrice: MutableState<String>,
    private val originalPrice: MutableState<String>,
    private val cover: MutableState<String>,
    private val gallery: MutableState<List<String>>,
    private val active: MutableState<Boolean>,
    private val featured: MutableState<Boolean>,
    private val selectedIds: MutableState<Set<Int>>,
    private val loadingServices: MutableState<Boolean>,
    private val available: MutableState<List<MerchantServiceItem>>,
    private val error: MutableState<String?>,
) {
    // Read and write through the dialog's shared state holders.
    private var nameValue by name
    private var descriptionValue by description
    private var packagePriceValue by packagePrice
    private var originalPriceValue by originalPrice
    private var coverValue by cover
    private var galleryValue by gallery
    private var activeValue by active
    private var featuredValue by featured
    private var selectedIdsValue by selectedIds
    /**
     * These three are read-only delegates: this class never writes them, so the service list,
     * loading indicator and error message only change when the caller's holders change.
     */
    private val loadingServicesValue by loadingServices
    private val availableValue by available
    private val errorValue by error

    /**
     * The operator lets an instance be called like a composable function; reading the delegated
     * values inside it subscribes this body to recomposition when any holder changes.
     */
    @Composable
    operator fun invoke(padding: PaddingValues) {
        // The caller's padding is applied first and the 20dp horizontal inset is added on top, and
        // verticalScroll comes after both, so the scrolling area sits inside all the padding.
        Column(
            Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(horizontal = 20.dp)
                .verticalScroll(rememberScrollState()),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            OutlinedTextField(
                value = nameValue,
                onValueChange = { nameValue = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.packages_name)) },
            )
            OutlinedTextField(
                value = descriptionValue,
                onValueChange = { descriptionValue = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.common_description)) },
            )
            // Prices are stored exactly as typed with no parsing or validation, so input such as
            // "12,5" or an empty string reaches the holder unchanged.
            OutlinedTextField(
                value = packagePriceValue,
                onValueChange = { packagePriceValue = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.packages_price)) },
            )
            OutlinedTextField(
                value = originalPriceValue,
                onValueChange = { originalPriceValue = it },
                modifier = Modifier.fillMaxWidth(),
                label = { Text(stringResource(R.string.packages_original_price)) },
            )
            // The category string and the 16:9 ratio are passed straight to MediaImageField; the
            // gallery below uses 4:3 instead.
            MediaImageField(
                api = api,
                label = stringResource(R.string.media_cover),
                imageUrl = coverValue,
                onUrlChange = { coverValue = it },
                category = "cover",
                aspectRatio = 16f / 9f,
            )
            MediaGalleryField(
                api = api,
                urls = galleryValue,
                onUrlsChange = { galleryValue = it },
                aspectRatio = 4f / 3f,
            )
            Row(
                Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(R.string.common_active))
                Switch(checked = activeValue, onCheckedChange = { activeValue = it })
            }
            Row(
                Modifier
                    .fillMaxWidth(),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(stringResource(R.string.common_featured))
                Switch(checked = featuredValue, onCheckedChange = { featuredValue = it })
            }
            Text(
                stringResource(R.string.packages_included_services),
                style = MaterialTheme.typography.titleSmall,
                fontWeight = FontWeight.SemiBold,
            )
            // The count is the size of the selected set, so it includes any selected id that is
            // missing from the available list.
            Text(
                stringResource(R.string.packages_services_selected, selectedIdsValue.size),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
            )
            // Loading is checked before emptiness, so an empty list while loading shows the
            // loading text rather than the no-services message.
            if (loadingServicesValue) {
                Text(stringResource(R.string.loading))
            } else if (availableValue.isEmpty()) {
                Text(
                    stringResource(R.string.packages_no_services),
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.65f),
                )
            } else {
                for (service in availableValue) {
                    // Evaluated during composition and captured by the row's click lambda;
                    // assigning a new set triggers recomposition, which recomputes it.
                    val checked = service.id in selectedIdsValue
                    Row(
                        Modifier
                            .fillMaxWidth()
                            .clickable {
                                // Set minus and plus return new sets, so the holder gets a new
                                // value each toggle. Example: selected {3}, tapping service 3
                                // gives {}, tapping service 5 gives {3, 5}; adding an id already
                                // present leaves the set equal.
                                selectedIdsValue = if (checked) {
                                    selectedIdsValue - service.id
                                } else {
                                    selectedIdsValue + service.id
                                }
                            },
                        verticalAlignment = Alignment.CenterVertically,
                    ) {
                        // Uses the checkbox's reported new value instead of the captured flag, but
                        // toggles the same id as a row tap, so both paths stay consistent.
                        Checkbox(
                            checked = checked,
                            onCheckedChange = {
                                selectedIdsValue = if (it) {
                                    selectedIdsValue + service.id
                                } else {
                                    selectedIdsValue - service.id
                                }
                            },
                        )
                        Column(Modifier.weight(1f)) {
                            Text(service.displayName)
                            // Inactive services remain listed and selectable; they only gain a
                            // muted label.
                            if (!service.isActive) {
                                Text(
                                    stringResource(R.string.filter_inactive),
                                    style = MaterialTheme.typography.labelSmall,
                                    color = MaterialTheme.colorScheme.onSurface.copy(alpha = 0.55f),
                                )
                            }
                        }
                    }
                }
            }
            // A null error shows nothing; otherwise the message is the last item, with bottom
            // padding so it clears the dialog's edge when scrolled to the end.
            errorValue?.let {
                Text(it, color = MaterialTheme.colorScheme.error, modifier = Modifier.padding(bottom = 24.dp))
            }
        }
    }
}
