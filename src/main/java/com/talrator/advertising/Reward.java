/*
 * Has no setters, so its values come from deserialisation. rewardsToJSON writes an array of
 * rewards as a JSON array, with type and amount kept as strings.
 */
package com.talrator.advertising;

import com.google.gson.Gson;

/**
 * A reward the game hands to a rewarded video, e.g. {"type":"coins","amount":"100"}.
 */
public class Reward {
    private String type;
    private String amount;

    public String getType() {
        return type;
    }

    public String getAmount() {
        return amount;
    }

    public static String rewardsToJSON(Reward[] rewards) {
        return new Gson().toJson(rewards);
    }
}
