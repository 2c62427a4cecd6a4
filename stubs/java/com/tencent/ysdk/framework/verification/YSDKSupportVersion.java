package com.tencent.ysdk.framework.verification;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Stand-in for the app-store SDK's marker of the SDK version that added a member.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface YSDKSupportVersion {
    String value();
}
