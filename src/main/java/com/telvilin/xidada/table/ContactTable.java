/*
 * Describes the contacts table as a shared TableInfo that is built on first use. Its three
 * columns, phone, name and status, are registered once in Initial and then fetched by name through
 * the accessor methods.
 */
package com.telvilin.xidada.table;

import com.telvilin.xidada.db.ColumnInfo;
import com.telvilin.xidada.db.TableInfo;

public class ContactTable extends TableInfo {
    protected static ContactTable _current = null;
    public static String C_TableName = "contacts";
    public static String C_phone = "phone";
    public static String C_name = "name";
    public static String C_status = "status";

    public ContactTable() {
        _tableName = "contacts";
    }

    /**
     * The first call runs Initial, which builds and fills the shared instance; later calls return
     * that same object.
     */
    public static ContactTable Current() {
        if (_current == null) {
            Initial();
        }
        return _current;
    }

    private static void Initial() {
        _current = new ContactTable();
        // Only phone passes true as the third ColumnInfo argument, and status is the only column
        // typed Integer.
        _current.Add(C_phone, new ColumnInfo(C_phone, "phone", true, "String"));
        _current.Add(C_name, new ColumnInfo(C_name, "name", false, "String"));
        _current.Add(C_status, new ColumnInfo(C_status, "status", false, "Integer"));
    }

    public ColumnInfo phone() {
        return GetColumnInfoByName(C_phone);
    }

    public ColumnInfo name() {
        return GetColumnInfoByName(C_name);
    }

    public ColumnInfo status() {
        return GetColumnInfoByName(C_status);
    }
}
