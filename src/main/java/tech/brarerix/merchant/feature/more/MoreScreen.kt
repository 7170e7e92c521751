/*
 * Builds the merchant console's "More" area as a string-routed navigation host plus a grid of
 * entries grouped into sections. Which entries appear and in what section order depends on flags
 * in the AccessSnapshot. MoreNavHost passes the snapshot down to MoreScreen. A tap in the grid
 * goes back up through onOpen, and the tapped item's id is used unchanged as the navigation route.
 * The caller supplies three pending inputs: an invite code, a loyalty customer id and a start
 * route. Each is reported back through its consumed callback once acted on, so the caller can
 * clear it.
 */
package tech.brarerix.merchant.feature.more

import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Assessment
import androidx.compose.material.icons.outlined.Badge
import androidx.compose.material.icons.outlined.CardGiftcard
import androidx.compose.material.icons.outlined.Celebration
import androidx.compose.material.icons.outlined.Devices
import androidx.compose.material.icons.outlined.Email
import androidx.compose.material.icons.outlined.Groups
import androidx.compose.material.icons.outlined.HelpOutline
import androidx.compose.material.icons.outlined.History
import androidx.compose.material.icons.outlined.Inventory2
import androidx.compose.material.icons.outlined.Kitchen
import androidx.compose.material.icons.outlined.LiveTv
import androidx.compose.material.icons.outlined.Mic
import androidx.compose.material.icons.outlined.MiscellaneousServices
import androidx.compose.material.icons.outlined.Payments
import androidx.compose.material.icons.outlined.Person
import androidx.compose.material.icons.outlined.PhotoLibrary
import androidx.compose.material.icons.outlined.PointOfSale
import androidx.compose.material.icons.outlined.QrCode2
import androidx.compose.material.icons.outlined.RateReview
import androidx.compose.material.icons.outlined.RestaurantMenu
import androidx.compose.material.icons.outlined.Settings
import androidx.compose.material.icons.outlined.TableRestaurant
import androidx.compose.material.icons.outlined.TrendingUp
import androidx.compose.material.icons.outlined.Tune
import androidx.compose.material.icons.outlined.Tv
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.launch
import tech.brarerix.merchant.R
import tech.brarerix.merchant.core.access.AccessRepository
import tech.brarerix.merchant.core.access.AccessSnapshot
import tech.brarerix.merchant.core.network.MerchantConsoleApi
import tech.brarerix.merchant.feature.auth.StorePickerScreen
import tech.brarerix.merchant.feature.invites.InviteAcceptScreen
import tech.brarerix.merchant.feature.orders.OrderDetailScreen
import tech.brarerix.merchant.feature.orders.OrderDiningScreen
import tech.brarerix.merchant.feature.packages.PackagesScreen
import tech.brarerix.merchant.feature.reviews.ReviewsScreen
import tech.brarerix.merchant.feature.services.ServicesScreen

// 可以通过 pendingStartRoute 直接打开的路由
private val openableIds =
    setOf(
        "profile",
        "media",
        "store_qr",
        "walk_in",
        "prep_list",
        "kitchen_board",
        "inventory",
        "menu",
        "services",
        "packages",
        "reviews",
        "team",
        "invites",
        "finance",
        "reports",
        "loyalty",
        "audit",
        "hardware_devices",
        "operating",
        "help",
        "channels",
        "cashier",
        "settings",
        "traffic",
        "wedding_plans",
        "wall_cohost",
        "wall_lease",
        "host_partner",
    )

/**
 * Effects here are keyed on the pending values, so a value that is sent again unchanged, without
 * first being cleared to null, does not fire a second time. The caller should therefore reset each
 * pending value in its consumed callback.
 */
@Composable
fun MoreNavHost(
    api: MerchantConsoleApi,
    accessRepository: AccessRepository,
    access: AccessSnapshot,
    onLogout: () -> Unit,
    pendingInviteCode: String? = null,
    onInviteCodeConsumed: () -> Unit = {},
    pendingLoyaltyCustomerId: Int? = null,
    onLoyaltyCustomerConsumed: () -> Unit = {},
    pendingStartRoute: String? = null,
    onStartRouteConsumed: () -> Unit = {},
) {
    // The controller is remembered before the early return below, so the same controller and its
    // back stack object are kept while the invite screen temporarily replaces the NavHost.
    val nav = rememberNavController()
    // This scope belongs to MoreNavHost's composition, so a refresh launched from the invite
    // screen runs under it rather than under the invite screen.
    val scope = rememberCoroutineScope()
    // The code is copied into invitePrefill because the caller clears pendingInviteCode right
    // after consumption, and the invite screen still needs the value afterwards.
    var showInviteAccept by remember { mutableStateOf(false) }
    var invitePrefill by remember { mutableStateOf<String?>(null) }

    // For example, " ABC12 " trims to "ABC12", which opens the invite screen and consumes the
    // code. A null or whitespace-only code trims to blank, so nothing opens and the consumed
    // callback is not called.
    LaunchedEffect(pendingInviteCode) {
        val code = pendingInviteCode?.trim().orEmpty()
        if (code.isNotBlank()) {
            invitePrefill = code
            showInviteAccept = true
            onInviteCodeConsumed()
        }
    }
    // Only null is rejected here. For example, an id of 42 navigates to "loyalty/42", which
    // matches the IntType route "loyalty/{customerId}" further down. Zero and negative ids are
    // navigated to as well.
    LaunchedEffect(pendingLoyaltyCustomerId) {
        val customerId = pendingLoyaltyCustomerId
        if (customerId != null) {
            nav.navigate("loyalty/$customerId")
            onLoyaltyCustomerConsumed()
        }
    }
    // 只接受白名单里的路由，未知路由保持未消费
    LaunchedEffect(pendingStartRoute) {
        // The set also excludes parameterised routes and "grid". For example, "order_detail/5"
        // maps to null here even though the graph can open it, so it is neither navigated to nor
        // consumed.
        val route = pendingStartRoute?.takeIf { openableIds.contains(it) }
        if (route != null) {
            nav.navigate(route)
            onStartRouteConsumed()
        }
    }

    // The invite screen takes over the whole area rather than being a destination. onAccepted only
    // refreshes access and leaves the screen open; it disappears only when onClose sets the flag
    // back to false.
    if (showInviteAccept) {
        InviteAcceptScreen(
            api = api,
            prefillCode = invitePrefill,
            onClose = { showInviteAccept = false },
            onAccepted = { scope.launch { accessRepository.refresh() } },
        )
        // Returning here means the NavHost is not composed at all while the invite screen is up.
        return
    }

    // Route strings registered below must match the ids produced by MoreScreen and those listed in
    // openableIds. Navigation Compose throws IllegalArgumentException when navigate() gets a route
    // that no destination in the graph matches.
    NavHost(
        navController = nav,
        startDestination = "grid",
    ) {
        // The grid passes the tapped item id straight to navigate(), so adding a grid item needs a
        // composable destination with exactly the same id.
        composable("grid") {
            MoreScreen(
                access = access,
                accessRepository = accessRepository,
                onLogout = onLogout,
                onOpen = { id -> nav.navigate(id) },
            )
        }
        // Each route goes through its wiring in this package; the screens without one are called
        // directly, with the arguments their decompiled destinations passed.
        composable("profile") { MoreProfileRoute(nav, api, access, it) }
        composable("media", content = storeMediaDestination(api, nav))
        // The route factory returns a function that is invoked at once with the composable's
        // animated scope receiver and its back stack entry.
        composable("store_qr") { StoreQrRoute(api, nav)(this, it) }
        composable("walk_in") { WalkInRoute(api, nav)(this, it) }
        composable("prep_list") { PrepListRoute(api, access, nav)(this, it) }
        composable("kitchen_board") { KitchenBoardRoute(api, access, nav)(this, it) }
        composable("hardware_devices") { HardwareDevicesRoute(api, nav)(this, it) }
        composable("inventory") { InventoryRoute(api, access, nav)(this, it) }
        // An "order_detail/17" route yields orderId 17. If the arguments bundle is null, the elvis
        // fallback gives 0.
        composable(
            "order_detail/{orderId}",
            arguments = listOf(navArgument("orderId") { type = NavType.IntType }),
        ) { back ->
            OrderDetailScreen(
                orderId = back.arguments?.getInt("orderId") ?: 0,
                api = api,
                access = access,
                onBack = { nav.popBackStack() },
                onOpenDining = { id -> nav.navigate("order_dining/$id") },
            )
        }
        // This route is entered from the detail screen's onOpenDining callback with the same order
        // id. live is passed as null on this path.
        composable(
            "order_dining/{orderId}",
            arguments = listOf(navArgument("orderId") { type = NavType.IntType }),
        ) { back ->
            OrderDiningScreen(
                orderId = back.arguments?.getInt("orderId") ?: 0,
                live = null,
                api = api,
                access = access,
                onBack = { nav.popBackStack() },
            )
        }
        // These screens get a bare onBack and, for services and packages, a single write flag
        // taken from the snapshot, instead of the whole AccessSnapshot.
        composable("menu") { MenuRoute(api = api, access = access, onBack = { nav.popBackStack() }) }
        composable("services") { ServicesScreen(api, access.canWriteServices, onBack = { nav.popBackStack() }) }
        composable("packages") { PackagesScreen(api, access.canWritePackages, onBack = { nav.popBackStack() }) }
        composable("reviews") { ReviewsScreen(api, onBack = { nav.popBackStack() }) }
        composable("team") { MoreTeamRoute(nav, api, access, it) }
        // memberId is declared as IntType, so a non-numeric segment such as "team_edit/abc" does
        // not match this destination.
        composable(
            "team_edit/{memberId}",
            arguments = listOf(navArgument("memberId") { type = NavType.IntType }),
        ) { MoreTeamMemberEditRoute(nav, api, access, it) }
        composable("invites") { MoreInvitesRoute(nav, api, it) }
        composable("finance") { MoreFinanceRoute(nav, api, access, it) }
        composable("reports") { MoreReportsRoute(nav, api, it) }
        composable("loyalty") { MoreLoyaltyRoute(nav, api, access, it) }
        // This is the destination that pendingLoyaltyCustomerId opens directly, skipping the plain
        // "loyalty" list.
        composable(
            "loyalty/{customerId}",
            arguments = listOf(navArgument("customerId") { type = NavType.IntType }),
        ) { MoreLoyaltyCustomerRoute(nav, api, access, it) }
        // These destinations are passed as prebuilt content lambdas through the content parameter
        // rather than as trailing blocks. "operating" is the only one of them that also receives
        // accessRepository.
        composable("audit", content = auditLogsDestination(api, nav))
        composable("operating", content = operatingProfileDestination(api, accessRepository, nav))
        composable("help", content = helpDestination(api, nav))
        composable("channels", content = channelSettingsDestination(api, nav))
        composable("cashier", content = cashierGuideDestination(nav))
        composable("settings", content = settingsDestination(api, nav))
        composable("traffic", content = trafficDestination(api, access, nav))
        composable("wedding_plans", content = weddingPlansDestination(api, nav))
        composable("wall_cohost") { WallCohostRoute(api, nav)(this, it) }
        composable("wall_lease") { WallLeaseRoute(api, nav)(this, it) }
        composable("host_partner") { HostPartnerRoute(api, nav)(this, it) }
    }
}

/**
 * Every list below is rebuilt from the snapshot on each recomposition, so a new AccessSnapshot
 * immediately changes which entries and sections are shown.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MoreScreen(
    access: AccessSnapshot,
    accessRepository: AccessRepository,
    onLogout: () -> Unit,
    onOpen: (String) -> Unit = {},
) {
    // Set on tap and passed to the grid as selectedId; nothing in this function clears it when the
    // user navigates back.
    var selected by remember { mutableStateOf<String?>(null) }
    var showStorePicker by remember { mutableStateOf(false) }
    // With skipPartiallyExpanded set, the store picker opens fully expanded instead of stopping at
    // a half-height state.
    val storePickerSheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    val scope = rememberCoroutineScope()

    val shopConfigItems =
        buildList {
            if (access.showProfile) {
                add(MoreItem("profile", R.string.more_profile, Icons.Outlined.Person))
            }
            if (access.showMedia) {
                add(MoreItem("media", R.string.more_media, Icons.Outlined.PhotoLibrary))
            }
            if (access.showMenu) {
                add(MoreItem("menu", R.string.more_menu, Icons.Outlined.RestaurantMenu))
            }
            if (access.showServices) {
                add(MoreItem("services", R.string.more_services, Icons.Outlined.MiscellaneousServices))
            }
            if (access.showPackages) {
                add(MoreItem("packages", R.string.more_packages, Icons.Outlined.Inventory2))
            }
        }
    // prep_list and kitchen_board each need both the showsMoreFieldOpsDuplicates gate and their
    // own flag. They also share the Kitchen icon, so only their labels tell them apart.
    val fieldItems =
        buildList {
            if (access.showStoreQr) {
                add(MoreItem("store_qr", R.string.more_store_qr, Icons.Outlined.QrCode2))
            }
            if (access.showsMoreWalkInEntry) {
                add(MoreItem("walk_in", R.string.more_walk_in, Icons.Outlined.TableRestaurant))
            }
            if (access.showsMoreFieldOpsDuplicates) {
                if (access.showPrepList) {
                    add(MoreItem("prep_list", R.string.more_prep_list, Icons.Outlined.Kitchen))
                }
                if (access.showKitchenBoard) {
                    add(MoreItem("kitchen_board", R.string.more_kitchen_board, Icons.Outlined.Kitchen))
                }
            }
            if (access.showInventory) {
                add(MoreItem("inventory", R.string.more_inventory, Icons.Outlined.Inventory2))
            }
            // 没有成长分区时，这三项放在现场分区里
            if (!access.showsMoreGrowthAddons) {
                if (access.showWallCohost) {
                    add(MoreItem("wall_cohost", R.string.more_wall_cohost, Icons.Outlined.LiveTv))
                }
                if (access.showWallLease) {
                    add(MoreItem("wall_lease", R.string.more_wall_lease, Icons.Outlined.Tv))
                }
                if (access.showHostPartner) {
                    add(MoreItem("host_partner", R.string.more_host_partner, Icons.Outlined.Mic))
                }
            }
        }
    // hardware_devices requires showsMoreBusinessCore together with either showFinance or isOwner.
    // For example, an owner with showFinance false still gets it, but nobody gets it while the
    // business-core gate is false.
    val businessItems =
        buildList {
            if (access.showsMoreBusinessCore) {
                if (access.showFinance) {
                    add(MoreItem("finance", R.string.more_finance, Icons.Outlined.Payments))
                }
                if (access.showReports) {
                    add(MoreItem("reports", R.string.more_reports, Icons.Outlined.Assessment))
                }
                if (access.showFinance || access.isOwner) {
                    add(MoreItem("hardware_devices", R.string.more_hardware_devices, Icons.Outlined.Devices))
                }
            }
            if (access.showReviews) {
                add(MoreItem("reviews", R.string.more_reviews, Icons.Outlined.RateReview))
            }
            if (access.showLoyalty) {
                add(MoreItem("loyalty", R.string.more_loyalty, Icons.Outlined.CardGiftcard))
            }
        }
    // wedding_plans and traffic are built only in this list, so without showsMoreGrowthAddons they
    // have no grid entry. They can still be opened through pendingStartRoute because both ids are
    // in openableIds.
    val growthItems =
        buildList {
            if (access.showsMoreGrowthAddons) {
                if (access.showWeddingPlans) {
                    add(MoreItem("wedding_plans", R.string.more_wedding_plans, Icons.Outlined.Celebration))
                }
                if (access.showWallCohost) {
                    add(MoreItem("wall_cohost", R.string.more_wall_cohost, Icons.Outlined.LiveTv))
                }
                if (access.showWallLease) {
                    add(MoreItem("wall_lease", R.string.more_wall_lease, Icons.Outlined.Tv))
                }
                if (access.showHostPartner) {
                    add(MoreItem("host_partner", R.string.more_host_partner, Icons.Outlined.Mic))
                }
                if (access.showTraffic) {
                    add(MoreItem("traffic", R.string.more_traffic, Icons.Outlined.TrendingUp))
                }
            }
        }
    val teamItems =
        buildList {
            if (access.showTeam) {
                add(MoreItem("team", R.string.more_team, Icons.Outlined.Groups))
            }
            if (access.showInvites) {
                add(MoreItem("invites", R.string.more_invites, Icons.Outlined.Badge))
            }
            if (access.showAudit) {
                add(MoreItem("audit", R.string.more_audit, Icons.Outlined.History))
            }
            if (access.canEditOperatingProfile) {
                add(MoreItem("operating", R.string.more_operating, Icons.Outlined.Tune))
            }
        }
    // help and settings are added unconditionally, so the system section is never empty and always
    // survives the filter below. The "channels" route is labelled with the email string and shown
    // only to owners.
    val systemItems =
        buildList {
            if (access.isOwner) {
                add(MoreItem("channels", R.string.more_email, Icons.Outlined.Email))
            }
            if (access.showCashierGuide) {
                add(MoreItem("cashier", R.string.more_cashier, Icons.Outlined.PointOfSale))
            }
            add(MoreItem("help", R.string.more_help, Icons.Outlined.HelpOutline))
            add(MoreItem("settings", R.string.more_settings, Icons.Outlined.Settings))
        }

    // 空 section 直接过滤。
    val sectionDefs: List<Pair<Int, List<MoreItem>>> =
        if (access.prefersBossMoreLayout) {
            // The boss layout puts business first and is the only layout that includes the growth
            // section.
            listOf(
                R.string.more_section_business to businessItems,
                R.string.more_section_growth to growthItems,
                R.string.more_section_team to teamItems,
                R.string.more_section_shop_config to shopConfigItems,
                R.string.more_section_field to fieldItems,
                R.string.more_section_system to systemItems,
            )
        } else {
            // No growth section here. When prefersBossMoreLayout is false but
            // showsMoreGrowthAddons is true, growthItems is built but not listed, and the field
            // list skips wall_cohost, wall_lease and host_partner. Those three then have no grid
            // entry at all.
            listOf(
                R.string.more_section_field to fieldItems,
                R.string.more_section_shop_config to shopConfigItems,
                R.string.more_section_business to businessItems,
                R.string.more_section_team to teamItems,
                R.string.more_section_system to systemItems,
            )
        }.filter { (_, items) -> items.isNotEmpty() }

    // The Scaffold's inner padding is forwarded to the grid so its content starts below the top
    // app bar.
    Scaffold(
        topBar = { TopAppBar(title = { Text(stringResource(R.string.tab_more)) }) },
    ) { innerPadding ->
        MoreGridScreen(
            sectionDefs = sectionDefs,
            access = access,
            selectedId = selected,
            onItemTap = { id ->
                selected = id
                onOpen(id)
            },
            onChangeStoreTap = { showStorePicker = true },
            onLogout = onLogout,
            modifier = Modifier.padding(innerPadding),
        )
    }

    // The sheet is driven by showStorePicker. Dismissing by gesture or scrim only clears the flag,
    // while a store selection goes through the animated hide below.
    if (showStorePicker) {
        ModalBottomSheet(
            onDismissRequest = { showStorePicker = false },
            sheetState = storePickerSheetState,
        ) {
            // The stores list is read from the current snapshot. StorePickerScreen receives
            // accessRepository itself, and this callback only closes the sheet.
            StorePickerScreen(
                accessRepository = accessRepository,
                stores = access.availableStores,
                onStoreSelected = {
                    scope.launch {
                        // hide() suspends until the closing animation ends. Clearing the flag only
                        // afterwards keeps the sheet in composition long enough to animate out,
                        // whereas clearing it first would remove it abruptly.
                        storePickerSheetState.hide()
                        showStorePicker = false
                    }
                },
                onLogout = onLogout,
            )
        }
    }
}
