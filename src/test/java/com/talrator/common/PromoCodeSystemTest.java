/*
 * Exercises PromoCodeSystem against PublisherServer, whose promocodes data decides what each code
 * returns. The shared callback turns every result into one string and appends it to results. check
 * clears that list, starts a lookup and waits for the first entry. The dialog test sends the same
 * lookup through the default input dialog, then marks the code used and confirms that a fresh
 * instance sees it as used. reset reloads the server data after every test, because tests add
 * codes and raise use counts.
 */
package com.talrator.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.google.gson.JsonParser;
import com.talrator.SdkTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import stubs.server.PublisherServer;

@RunWith(RobolectricTestRunner.class)
public class PromoCodeSystemTest {

    private final List<String> results = new ArrayList<>();

    /**
     * The string is the error message followed by each reward's amount and type, with no separator
     * between rewards. For example, an empty message and one reward of 100 coins give "100 coins",
     * while a refusal with no rewards gives just the message, such as "used".
     */
    private final PromoCodeSystem.PromoCodeCallback callback = result -> {
        StringBuilder s = new StringBuilder(result.getError_message());
        for (PromoCodeSystem.PromoCodeResult.Reward r : result.getRewards()) {
            s.append(r.getAmount()).append(" ").append(r.getType());
        }
        results.add(s.toString());
    };

    @After
    public void reset() throws Exception {
        PublisherServer.reload();
    }

    /**
     * The list is cleared first so a result left over from an earlier check can't be returned;
     * only the first callback is read.
     */
    private String check(PromoCodeSystem codes, String code) throws Exception {
        results.clear();
        codes.checkPromoCode(code, callback);
        SdkTestSupport.waitFor(() -> !results.isEmpty());
        return results.get(0);
    }

    @Test
    public void codeEnteredInTheDialogGivesItsRewardsAndIsUsedOnce() throws Exception {
        Activity game = SdkTestSupport.startGame();
        PromoCodeSystem codes = new PromoCodeSystem(game);
        codes.showDefaultDialog(callback);
        SdkTestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("WELCOME");
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SdkTestSupport.waitFor(() -> !results.isEmpty());
        assertEquals("100 coins", results.get(0));
        assertEquals("Activation success!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        codes.setPromoCodeUsed("WELCOME");
        // setPromoCodeUsed returns before the server has recorded the use, so the test polls the
        // uses counter instead of reading the next check at once.
        SdkTestSupport.waitFor(() -> PublisherServer.data("promocodes").getAsJsonObject("WELCOME").get("uses").getAsInt() == 1);
        assertEquals("used", check(new PromoCodeSystem(game), "WELCOME"));
        assertEquals(2, PublisherServer.received("event/promocode").size());
    }

    @Test
    public void serverStatesOfCodesReachTheGameWithoutDialogs() throws Exception {
        PromoCodeSystem codes = new PromoCodeSystem(SdkTestSupport.startGame());
        assertEquals("empty", check(codes, ""));
        assertEquals("invalid", check(codes, "NOPE"));
        assertEquals("over", check(codes, "SUMMER2019"));
        assertEquals("used", check(codes, "ONCE"));
        assertEquals("maxreached", check(codes, "LIMITED"));
        // A reply that can't be read is a failed check, not a cancellation.
        PublisherServer.data("promocodes").add("BROKEN", JsonParser.parseString(
                "{\"rewards\": {}, \"valid_until\": \"2099-12-31\", \"max_uses\": 1, \"uses\": 0}"));
        assertEquals("fail", check(codes, "BROKEN"));
        // Checks made through checkPromoCode report through the callback alone, and none of the
        // six opened a dialog.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
