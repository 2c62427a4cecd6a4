/*
 * Immutable Gson-mapped model of anti-addiction settings: a modification timestamp, a holiday
 * flag, prompts split into age specific, guest and default lists, and client settings holding a
 * refresh rate. JSON keys come from the @SerializedName annotations or, where none is given, from
 * the field name. The getters for the nested objects substitute defaults when a field is null, so
 * callers can read prompts and the refresh rate without null checks. toString still prints the raw
 * fields, which may be null.
 */
package com.talrator.common.antiaddiction.api;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Represents Anti Addiction settings
 */
public class AntiAddictionSettings {
    @SerializedName("modified_ts")
    private final long modifiedTs;

    @SerializedName("prompts")
    private final Prompts prompts;

    @SerializedName("settings")
    private final Settings settings;

    private final boolean holiday;

    public AntiAddictionSettings(long modifiedTs, Prompts prompts, Settings settings, boolean holiday) {
        this.modifiedTs = modifiedTs;
        this.prompts = prompts;
        this.settings = settings;
        this.holiday = holiday;
    }

    /**
     * Get modified timestamp
     */
    public long getModifiedTs() {
        return modifiedTs;
    }

    /**
     * Get prompts
     *
     * @return prompts, or empty prompts if none are set
     */
    public Prompts getPrompts() {
        // A missing prompts object yields a new Prompts with three empty lists on every call, so
        // callers never get null and never share a stored instance. The field itself stays null.
        return prompts == null ?
                new Prompts(Collections.<Prompts.Prompt>emptyList(),
                        Collections.<Prompts.Prompt>emptyList(),
                        Collections.<Prompts.Prompt>emptyList()) :
                prompts;
    }

    /**
     * Get settings
     *
     * @return settings, or settings with a refresh rate of 60 if none are set
     */
    public Settings getSettings() {
        // When no settings object is present, a new Settings with refresh rate 60 is built on each
        // call. The field is left null, so toString still shows null.
        return settings == null ?
                new Settings(60) :
                settings;
    }

    public boolean isHoliday() {
        return holiday;
    }

    @Override
    public String toString() {
        // Prints the raw fields, so a null prompts or settings appears as "null" here even though
        // the getters return defaults.
        return "AntiAddictionSettings{" +
                "modifiedTs=" + modifiedTs +
                ", prompts=" + prompts +
                ", settings=" + settings +
                ", holiday=" + holiday +
                '}';
    }

    /**
     * Prompts grouped into age specific, guest and default ones
     */
    public static class Prompts {
        @SerializedName("age_specific")
        private final List<Prompt> ageSpecific;

        @SerializedName("guest")
        private final List<Prompt> guest;

        @SerializedName("default")
        private final List<Prompt> def;

        /**
         * Each list is copied into a new ArrayList, so later changes to the caller's lists do not
         * reach this object. Passing null for any argument throws NullPointerException from
         * addAll.
         */
        public Prompts(List<Prompt> ageSpecific, List<Prompt> guest, List<Prompt> def) {
            this.ageSpecific = new ArrayList<>();
            this.ageSpecific.addAll(ageSpecific);
            this.guest = new ArrayList<>();
            this.guest.addAll(guest);
            this.def = new ArrayList<>();
            this.def.addAll(def);
        }

        /**
         * Get age specific prompts
         *
         * @return age specific prompts
         */
        public List<Prompt> getAgeSpecific() {
            // The constructor always sets non-null lists, so this branch only matters for
            // instances filled in without it, such as by reflection-based JSON deserialization
            // when the key is absent.
            if (ageSpecific == null) {
                return Collections.emptyList();
            }
            // Returns a fresh mutable copy that callers may change freely. The null branch above
            // instead returns an immutable empty list that rejects additions.
            return new ArrayList<>(ageSpecific);
        }

        /**
         * Get guest prompts
         *
         * @return guest prompts
         */
        public List<Prompt> getGuest() {
            if (guest == null) {
                return Collections.emptyList();
            }
            return new ArrayList<>(guest);
        }

        /**
         * Get default prompts
         *
         * @return default prompts
         */
        public List<Prompt> getDef() {
            if (def == null) {
                return Collections.emptyList();
            }
            return new ArrayList<>(def);
        }

        @Override
        public String toString() {
            return "Prompts{" +
                    "ageSpecific=" + ageSpecific +
                    ", guest=" + guest +
                    ", def=" + def +
                    '}';
        }

        /**
         * A single prompt
         */
        public static class Prompt {
            private final String id;
            private final String title;
            private final String button;
            private final String body;
            private final int mask;

            public Prompt(String id, String title, String button, String body, int mask) {
                this.id = id;
                this.title = title;
                this.button = button;
                this.body = body;
                this.mask = mask;
            }

            /**
             * Get prompt ID
             *
             * @return prompt identifier
             */
            public String getId() {
                return id;
            }

            /**
             * Get prompt title
             *
             * @return prompt title
             */
            public String getTitle() {
                return title;
            }

            /**
             * Get prompt button text
             *
             * @return prompt button text
             */
            public String getButton() {
                return button;
            }

            /**
             * Get prompt body text
             *
             * @return prompt body text
             */
            public String getBody() {
                return body;
            }

            /**
             * Get prompt mask
             *
             * @return prompt mask
             */
            public int getMask() {
                return mask;
            }

            @Override
            public String toString() {
                return "Prompt{" +
                        "id='" + id + '\'' +
                        ", title='" + title + '\'' +
                        ", button='" + button + '\'' +
                        ", body='" + body + '\'' +
                        ", mask=" + mask +
                        '}';
            }
        }
    }

    /**
     * Client settings
     */
    public static class Settings {
        @SerializedName("refresh_rate")
        private final int refreshRate;

        public Settings(int refreshRate) {
            this.refreshRate = refreshRate;
        }

        /**
         * Get the refresh rate of the AA data
         *
         * @return refresh rate
         */
        public int getRefreshRate() {
            return refreshRate;
        }

        @Override
        public String toString() {
            return "Settings{" +
                    "refreshRate=" + refreshRate +
                    '}';
        }
    }
}
