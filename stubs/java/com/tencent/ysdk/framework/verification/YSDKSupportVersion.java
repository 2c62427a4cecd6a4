/*
 * Stand-in for the app-store SDK's marker of the SDK version that added a member.
 */
package com.tencent.ysdk.framework.verification;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface YSDKSupportVersion {
    String value();
}
