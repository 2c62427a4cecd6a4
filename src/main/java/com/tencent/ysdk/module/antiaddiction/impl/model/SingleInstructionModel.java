/*
 * Holds one risk-control instruction parsed from a JSON object. The constructor copies each of the
 * seven known keys that is present into a field, and the getters and toString only read those
 * fields afterward. Keys that are absent keep their defaults: type -1, modal 0, and null for the
 * five strings.
 */
package com.tencent.ysdk.module.antiaddiction.impl.model;

import androidx.annotation.NonNull;

import com.tencent.ysdk.libware.file.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>Title: SingleInstructionModel</p>
 * <p>Description: 风控指令 </p>
 */
public class SingleInstructionModel {

    /**
     * Key names must match the JSON sent for an instruction, and the constructor reads each one
     * once.
     */
    private static final String PARAM_TYPE = "type";

    private static final String PARAM_TITLE = "title";

    private static final String PARAM_MSG = "msg";

    private static final String PARAM_URL = "url";

    private static final String PARAM_MODAL = "modal";

    private static final String PARAM_RULE_NAME = "ruleName";

    private static final String PARAM_RULE_FAMILY = "ruleFamily";

    /**
     * 指令类型
     */
    private int mType = -1;

    /**
     * 指令标题
     */
    private String mTitle;

    /**
     * 指令消息内容
     */
    private String mMsg;

    /**
     * 指令的地址
     */
    private String mUrl;

    /**
     * 指令模态化
     */
    private int mModal = 0;

    /**
     * 规则名称
     */
    private String mRuleName;

    /**
     * 规则类型
     */
    private String mRuleFamily;

    /**
     * A null json, or an empty one, gives an instance with every default. Keys are read in a fixed
     * order. If one fails to convert, a JSONException stops parsing there and is only logged:
     * fields read earlier keep their values and all later ones keep defaults. For example,
     * {"type":"x","msg":"hi"} leaves type -1 and msg null.
     */
    public SingleInstructionModel(JSONObject json) {
        if (json != null) {
            try {
                if (json.has(PARAM_TYPE)) {
                    mType = json.getInt(PARAM_TYPE);
                }
                if (json.has(PARAM_TITLE)) {
                    mTitle = json.getString(PARAM_TITLE);
                }
                if (json.has(PARAM_MSG)) {
                    mMsg = json.getString(PARAM_MSG);
                }
                if (json.has(PARAM_URL)) {
                    mUrl = json.getString(PARAM_URL);
                }
                if (json.has(PARAM_MODAL)) {
                    mModal = json.getInt(PARAM_MODAL);
                }
                if (json.has(PARAM_RULE_NAME)) {
                    mRuleName = json.getString(PARAM_RULE_NAME);
                }
                if (json.has(PARAM_RULE_FAMILY)) {
                    mRuleFamily = json.getString(PARAM_RULE_FAMILY);
                }
            }
            catch (JSONException e) {
                Logger.e("SingleInstructionModel parse json error");
            }
        }
    }

    public int getModal() {
        return mModal;
    }

    public String getMsg() {
        return mMsg;
    }

    public String getRuleFamily() {
        return mRuleFamily;
    }

    public String getRuleName() {
        return mRuleName;
    }

    public String getTitle() {
        return mTitle;
    }

    public int getType() {
        return mType;
    }

    public String getUrl() {
        return mUrl;
    }


    @NonNull
    @Override
    public String toString() {
        // Builds one line with every field in declaration order and prints null for unset strings.
        // An instance built from null gives "type=-1 title=null msg=null url=null modal=0
        // ruleName=null ruleFamily=null".
        StringBuilder sb = new StringBuilder();
        sb.append("type=").append(mType)
          .append(" title=").append(mTitle)
          .append(" msg=").append(mMsg)
          .append(" url=").append(mUrl)
          .append(" modal=").append(mModal)
          .append(" ruleName=").append(mRuleName)
          .append(" ruleFamily=").append(mRuleFamily);
      return sb.toString();
    }
}
