// Stand-in for the Unity Ads SDK's show listener: the members that UnityAdapter overrides.
package com.unity3d.ads.mediation

import com.unity3d.ads.UnityAds

interface IUnityAdsExtendedListener {
    fun onUnityAdsClick(placementId: String?)
    fun onUnityAdsPlacementStateChanged(placementId: String?, oldState: UnityAds.PlacementState?,
                                        newState: UnityAds.PlacementState?)
    fun onUnityAdsReady(placementId: String?)
    fun onUnityAdsStart(placementId: String?)
    fun onUnityAdsFinish(placementId: String?, finishState: UnityAds.FinishState?)
    fun onUnityAdsError(unityAdsError: UnityAds.UnityAdsError?, errorCode: String?)
}
