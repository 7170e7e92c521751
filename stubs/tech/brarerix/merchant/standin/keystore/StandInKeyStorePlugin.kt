// Stand-in for the Android Keystore: registers StandInKeyStore in each Robolectric sandbox before
// the application is created (listed in src/test/resources/META-INF/services), so every test that
// starts MerchantApplication has it.
package tech.brarerix.merchant.standin.keystore

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

class StandInKeyStorePlugin : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() = StandInKeyStore.install()
}
