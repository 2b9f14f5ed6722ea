/*
 * Adds a reward event to the mediation callbacks for rewarded ads.
 */
package com.cyratro.sdk.unityproxy;

public interface MediatorRewardedAdapterCallback extends MediatorAdapterCallback
{
    void onReward();
}
