/*
 * Checks WordsApi lookups against PublisherServer, both through the Java callback and through the
 * Unity message route. Two checks run at once and may finish in either order, so the results are
 * sorted before comparison: code 0 goes with "Word valid" and code 2 with "Word not valid".
 * checkWordUnity delivers "object.method:code:response" to UnityPlayer.messages, which is cleared
 * first so earlier messages don't count.
 */
package com.talrator.common.wordsapi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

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
public class WordsApiTest {

    @After
    public void reset() throws Exception {
        PublisherServer.reload();
    }

    @Test
    public void wordsAreCheckedByTheServer() throws Exception {
        Activity game = SdkTestSupport.startGame();
        List<String> results = new ArrayList<>();
        IWordsApiCallback callback = new IWordsApiCallback() {
            @Override public void onCheckWordResultReceived(int resultCode, String response) { results.add(resultCode + ":" + response); }
            @Override public void onCheckWord() {}
        };
        new WordsApi(callback).checkWord(game, "Castle");
        new WordsApi(callback).checkWord(game, "xyzzy");
        SdkTestSupport.waitFor(() -> results.size() == 2);

        assertEquals(List.of("0:Word valid", "2:Word not valid"), results.stream().sorted().toList());
    }

    @Test
    public void unityGameGetsTheResultAsAMessage() throws Exception {
        Activity game = SdkTestSupport.startGame();
        UnityPlayer.messages.clear();
        WordsApi.checkWordUnity(game, "Board", "OnWord", "tower");
        SdkTestSupport.waitFor(() -> !UnityPlayer.messages.isEmpty());

        assertEquals(List.of("Board.OnWord:0:Word valid"), UnityPlayer.messages);
    }
}
