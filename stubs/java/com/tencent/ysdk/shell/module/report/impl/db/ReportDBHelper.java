/* App-store SDK internal (missing): the SQLite database of unsent CGI reports (table report_cgi). */
package com.tencent.ysdk.shell.module.report.impl.db;

import com.tencent.ysdk.shell.framework.YSDKSystem;
import com.tencent.ysdk.shell.framework.database.BaseDBHelper;

public class ReportDBHelper extends BaseDBHelper {
    private static ReportDBHelper sInstance;

    private ReportDBHelper() {
        super(YSDKSystem.getInstance().getApplicationContext(), "ysdk_report.db", ReportTableModel.TABLE_CREATE_SQL);
    }

    public static synchronized ReportDBHelper getInstance() {
        if (sInstance == null) {
            sInstance = new ReportDBHelper();
        }
        return sInstance;
    }

    public int delete(String table, String where, String[] whereArgs) {
        return getWritableDatabase().delete(table, where, whereArgs);
    }
}
