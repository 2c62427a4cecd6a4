/*
 * Stand-in for the app-store SDK's query parameters (table, where clause with ? arguments, order, limit).
 */
package com.tencent.ysdk.shell.framework.database;

public class DBQueryParams {
    public String table;
    public String[] columns;
    public String selection;
    public String[] selectionArgs;
    public String orderBy;
    public String limit;

    public void setTable(String table) {
        this.table = table;
    }

    public void setColumns(String[] columns) {
        this.columns = columns;
    }

    public void setSelection(String selection) {
        this.selection = selection;
    }

    public void setSelectionArgs(String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy;
    }

    public void setLimit(String limit) {
        this.limit = limit;
    }
}
