package com.talrator.common.wordsapi;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.talrator.SdkTestSupport;
import com.talrator.common.Settings;
import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import stubs.server.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class WordsApiTest {

    @After
    public void reset() throws Exception {
        PublisherServer.reload();
    }

    /**
     * The words client doesn't use the JVM's proxy: the words URL setting points at the server
     * stand-in on this machine.
     */
    private static Activity gameWithLocalWordsServer() throws Exception {
        Activity game = SdkTestSupport.startGame();
        Field values = Settings.class.getDeclaredField("values");
        values.setAccessible(true);
        ((Map<String, String>) values.get(Settings.Instance)).put("words_api_check_word_url",
                "http://127.0.0.1:" + PublisherServer.port() + "/v1/checkword");
        return game;
    }

    @Test
    public void wordsAreCheckedByTheServer() throws Exception {
        Activity game = gameWithLocalWordsServer();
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
        Activity game = gameWithLocalWordsServer();
        UnityPlayer.messages.clear();
        WordsApi.checkWordUnity(game, "Board", "OnWord", "tower");
        SdkTestSupport.waitFor(() -> !UnityPlayer.messages.isEmpty());

        assertEquals(List.of("Board.OnWord:0:Word valid"), UnityPlayer.messages);
    }
}
