/*
 * Runs the ad layer after SdkTestSupport.startGame. It covers rewarded video through a listener
 * and through the Unity message bridge, and an interstitial's load, show and reload cycle. It also
 * checks that server flags can turn ads off. Callbacks are recorded in order and compared as
 * toString text, so both count and order matter. PublisherServer.reload runs after every test,
 * including the one that edits the server's settings data.
 */
package com.talrator.advertising;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;

import com.google.gson.Gson;
import com.google.gson.JsonParser;
import com.talrator.SdkTestSupport;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import stubs.server.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {

    @After
    public void reset() throws Exception {
        PublisherServer.reload();
    }

    @Test
    public void rewardedVideoHandsTheGamesRewardsBackWhenWatched() throws Exception {
        Activity game = SdkTestSupport.startGame();
        RewardedVideoAd ad = MyAdSystem.getRewardedVideoAdInstance(game);
        // The ad is configured and shown only after the ad system reports the rewarded video
        // ready.
        SdkTestSupport.waitFor(MyAdSystem::isRewardedVideoReady);

        List<String> events = new ArrayList<>();
        // Rewards are set before show, and onComplete passes them back, so the asserted JSON is
        // this array.
        ad.setRewards(new Gson().fromJson("[{\"type\":\"coins\",\"amount\":\"50\"}]", Reward[].class));
        ad.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override public void onStarted() { events.add("started"); }
            @Override public void onComplete(Reward[] rewards) { events.add(Reward.rewardsToJSON(rewards)); }
            @Override public void onCancel() { events.add("cancel"); }
            @Override public void onError(int code, String message) { events.add("error"); }
        });
        ad.show();
        // Waits for exactly two events; a cancel or error would also count toward the two and then
        // fail the assertion.
        SdkTestSupport.waitFor(() -> events.size() == 2);

        assertEquals("[started, [{\"type\":\"coins\",\"amount\":\"50\"}]]", events.toString());
    }

    @Test
    public void eachInterstitialShowsClosesAndLoadsAgain() throws Exception {
        Activity game = SdkTestSupport.startGame();
        InterstitialAd ad = MyAdSystem.getInterstitialAdInstance(game);
        List<String> events = new ArrayList<>();
        ad.setInterstitialAdListener(new InterstitialAdListener() {
            @Override public void onPrepared() { events.add("prepared"); }
            @Override public void onError(String code, String message) { events.add("error"); }
            @Override public void onShown() { events.add("shown"); }
            @Override public void onClicked() { events.add("clicked"); }
            @Override public void onClosed() { events.add("closed"); }
        });
        // Three prepared events arrive before show; showing then adds shown, closed and one more
        // prepared, six in all.
        SdkTestSupport.waitFor(() -> events.size() == 3);
        ad.show();
        SdkTestSupport.waitFor(() -> events.size() == 6);

        assertEquals("[prepared, prepared, prepared, shown, closed, prepared]", events.toString());
    }

    @Test
    public void unityGameGetsEachRewardedVideoEventAsJson() throws Exception {
        Activity game = SdkTestSupport.startGame();
        MyAdSystem.getRewardedVideoAdInstance(game);
        SdkTestSupport.waitFor(MyAdSystem::isRewardedVideoReady);
        // Drops messages left from startup so the size check counts only this ad's two messages.
        UnityPlayer.messages.clear();
        // "Shop" and "OnAd" become the prefix "Shop.OnAd:" of each message, which the loop below
        // strips before parsing.
        MyAdSystem.getRewardedVideoAd(game, "Shop", "OnAd", "{\"rewards\":[{\"type\":\"gems\",\"amount\":\"5\"}]}");
        SdkTestSupport.waitFor(() -> UnityPlayer.messages.size() == 2);

        List<String> events = new ArrayList<>();
        for (String message : UnityPlayer.messages) {
            // Reparsing with Gson gives compact JSON, so spacing in the sent text does not affect
            // the comparison; key order still does.
            events.add(JsonParser.parseString(message.substring("Shop.OnAd:".length())).toString());
        }
        // onStarted carries an empty rewards array; only onComplete carries the rewards passed in.
        assertEquals("[{\"triggeredevent\":\"onStarted\",\"rewards\":[]}, "
                + "{\"triggeredevent\":\"onComplete\",\"rewards\":[{\"type\":\"gems\",\"amount\":\"5\"}]}]", events.toString());
    }

    @Test
    public void noAdsWhenTheServerDisallowsThem() throws Exception {
        // Started here so the settings data can be edited before startGame, which calls start
        // again.
        PublisherServer.start();
        PublisherServer.data("settings").getAsJsonObject("settings").addProperty("ads_rewarded_videos_allowed", false);
        PublisherServer.data("settings").getAsJsonObject("settings").addProperty("ads_interstitials_allowed", false);
        Activity game = SdkTestSupport.startGame();

        // With both flags false the instance getters return null instead of an ad.
        assertNull(MyAdSystem.getRewardedVideoAdInstance(game));
        assertNull(MyAdSystem.getInterstitialAdInstance(game));
    }
}
