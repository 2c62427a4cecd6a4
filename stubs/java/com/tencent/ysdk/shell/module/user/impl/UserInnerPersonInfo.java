package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.module.user.PersonInfo;

/**
 * Stand-in for the app-store SDK's stored profile of a logged-in user.
 */
public class UserInnerPersonInfo extends PersonInfo {
}
