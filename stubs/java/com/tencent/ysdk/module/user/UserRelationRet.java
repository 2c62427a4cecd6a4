/*
 * Stand-in for the app-store SDK's profile query result.
 */
package com.tencent.ysdk.module.user;

import com.tencent.ysdk.framework.common.BaseRet;

import java.util.Vector;

public class UserRelationRet extends BaseRet {
    public int platform;
    public int info_type;
    public Vector<PersonInfo> persons = new Vector<>();
}
