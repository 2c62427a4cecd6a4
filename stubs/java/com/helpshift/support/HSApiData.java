// Stand-in for the support-desk SDK's API client (com.helpshift, internal). There is no support-desk
// server: every request is answered on its failure handler with status 0 (not reached).
package com.helpshift.support;

import android.os.Handler;
import android.os.Message;

import com.helpshift.exceptions.IdentityException;

import java.util.HashMap;

public class HSApiData {
    public final HSStorage storage = new HSStorage();
    private String mProfileId, mUsername, mEmail;

    public String getProfileId() {
        return mProfileId;
    }

    public void setProfileId(String profileId) {
        mProfileId = profileId;
    }

    public String getLoginId() {
        return mUsername + ":" + mEmail;
    }

    public void setUsername(String username) {
        mUsername = username;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public void getIssues(Handler success, Handler failure) {
        notReached(failure);
    }

    public void createIssue(Handler success, Handler failure, String messageText, HashMap userInfo) throws IdentityException {
        if (mProfileId == null) {
            throw new IdentityException("no profile");
        }
        notReached(failure);
    }

    public void addScMessage(Handler success, Handler failure, String profileId, String issueId, String text,
            String type, String refers, String screenshot) {
        notReached(failure);
    }

    public void startInAppNotificationPoller() {
    }

    public void updateUAToken() {
    }

    /**
     * Each server call ends here instead: the failure handler gets at once a message with what 0
     * and a map holding status 0.
     */
    private static void notReached(Handler failure) {
        HashMap<String, Object> response = new HashMap<String, Object>();
        response.put("status", 0);
        failure.sendMessage(failure.obtainMessage(0, response));
    }
}
