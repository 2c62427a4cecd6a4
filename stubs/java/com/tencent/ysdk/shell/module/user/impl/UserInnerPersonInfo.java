/*
 * Stand-in for the app-store SDK's stored profile of a logged-in user.
 */
package com.tencent.ysdk.shell.module.user.impl;

import com.tencent.ysdk.module.user.PersonInfo;

public class UserInnerPersonInfo extends PersonInfo {
}
