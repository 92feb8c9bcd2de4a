// Stand-ins for the adapters of networks whose SDKs are not in this build: each initialization
// fails saying so.
package com.cleversolutions.internal.adapters

import com.cleversolutions.ads.mediation.MediationAdapter

abstract class SdkAbsentAdapter(net: String) : MediationAdapter(net) {
    override fun getVersionAndVerify(): String = throw ClassNotFoundException("$net SDK is not in this build")

    override fun initMain() {}
}

class AdMobAdapter : SdkAbsentAdapter("AdMob")
class AdColonyAdapter : SdkAbsentAdapter("AdColony")
class IronSourceAdapter : SdkAbsentAdapter("IronSource")
class VungleAdapter : SdkAbsentAdapter("Vungle")
class ChartboostAdapter : SdkAbsentAdapter("Chartboost")
class AppLovinAdapter : SdkAbsentAdapter("AppLovin")
class StartAppAdapter : SdkAbsentAdapter("StartApp")
class InMobiAdapter : SdkAbsentAdapter("InMobi")
