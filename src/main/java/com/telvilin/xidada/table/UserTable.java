/*
 * Describes the user table as a shared TableInfo that is built on first use and holds one
 * ColumnInfo per user field. Current creates the instance through Initial, which registers each
 * column under its C_ key. The accessor methods then fetch a column by passing that same key to
 * GetColumnInfoByName. The C_ strings are the only link between registration and lookup, so adding
 * a column takes a field, an Add call in Initial and, if wanted, an accessor that reads that
 * field.
 */
package com.telvilin.xidada.table;

import com.telvilin.xidada.db.ColumnInfo;
import com.telvilin.xidada.db.TableInfo;

public class UserTable extends TableInfo {
    /**
     * Shared instance: it stays null until the first Current call fills it, and every later call
     * hands out this same object.
     */
    protected static UserTable _current = null;
    /**
     * Holds the same text as the literal the constructor assigns to _tableName, but the two are
     * written separately, so renaming the table means changing both.
     */
    public static String C_TableName = "user";
    /**
     * These keys are public and not final. Initial registers each column under the value its key
     * holds when Initial runs, while each accessor passes the value the key holds at the time of
     * its own call.
     */
    public static String C_userId = "userId";
    public static String C_userName = "userName";
    public static String C_userPass = "userPass";
    public static String C_userEmail = "userEmail";
    public static String C_avatar = "avatar";

    public static String C_nickName = "nickName";
    public static String C_phone = "phone";
    public static String C_sex = "sex";
    public static String C_qq = "qq";
    public static String C_carBrand = "carBrand";
    public static String C_carType = "carType";
    public static String C_carNo = "carNo";
    public static String C_carfnum = "carfnum";
    public static String C_points = "points";
    public static String C_provinceName = "provinceName";
    public static String C_cityName = "cityName";
    public static String C_carBrandId = "carBrandId";
    public static String C_carTypeId = "carTypeId";
    public static String C_garden = "garden";
    public static String C_mapy = "mapy";
    public static String C_mapx = "mapx";
    public static String C_wgarden = "wgarden";
    public static String C_wmapy = "wmapy";
    public static String C_wmapx = "wmapx";
    public static String C_wprovince = "wprovince";
    public static String C_wcity = "wcity";
    public static String C_loginid = "loginid";
    public static String C_lastlogintime = "lastlogintime";
    public static String C_carbrandicon = "carbrandicon";
    public static String C_hxusername = "hxusername";
    public static String C_hxpassword = "hxpassword";
    public static String C_qianming = "qianming";
    public static String C_phoneys = "phoneys";
    /**
     * Only sets the table name; columns are added to the shared instance by Initial, so callers
     * wanting the filled table should go through Current rather than new.
     */
    public UserTable() {
        _tableName = "user";
    }

    /**
     * Lazy accessor: the first call builds and fills the instance, and each later call returns it
     * without re-running Initial.
     */
    public static UserTable Current() {
        if (_current == null) {
            Initial();
        }
        return _current;
    }

    private static void Initial() {
        _current = new UserTable();
        // userId is the only column given true as the third ColumnInfo argument, and every column
        // in this table is typed String, including points and lastlogintime.
        _current.Add(C_userId, new ColumnInfo(C_userId, "userId", true, "String"));
        _current.Add(C_userName, new ColumnInfo(C_userName, "userName", false, "String"));
        _current.Add(C_userPass, new ColumnInfo(C_userPass, "userPass", false, "String"));
        _current.Add(C_userEmail, new ColumnInfo(C_userEmail, "userEmail", false, "String"));
        // Unlike the other columns, avatar's second argument differs from its key: it is
        // registered under avatar but carries userPic.
        _current.Add(C_avatar, new ColumnInfo(C_avatar, "userPic", false, "String"));
        _current.Add(C_nickName, new ColumnInfo(C_nickName, "nickName", false, "String"));
        _current.Add(C_userName, new ColumnInfo(C_userName, "userName", false, "String"));
        _current.Add(C_phone, new ColumnInfo(C_phone, "phone", false, "String"));
        _current.Add(C_sex, new ColumnInfo(C_sex, "sex", false, "String"));
        _current.Add(C_qq, new ColumnInfo(C_qq, "qq", false, "String"));
        _current.Add(C_carBrand, new ColumnInfo(C_carBrand, "carBrand", false, "String"));
        _current.Add(C_carType, new ColumnInfo(C_carType, "carType", false, "String"));
        _current.Add(C_carNo, new ColumnInfo(C_carNo, "carNo", false, "String"));
        _current.Add(C_carfnum, new ColumnInfo(C_carfnum, "carfnum", false, "String"));
        _current.Add(C_points, new ColumnInfo(C_points, "points", false, "String"));
        _current.Add(C_provinceName, new ColumnInfo(C_provinceName, "provinceName", false, "String"));
        _current.Add(C_cityName, new ColumnInfo(C_cityName, "cityName", false, "String"));
        _current.Add(C_carBrandId, new ColumnInfo(C_carBrandId, "carBrandId", false, "String"));
        _current.Add(C_carTypeId, new ColumnInfo(C_carTypeId, "carTypeId", false, "String"));
        _current.Add(C_garden, new ColumnInfo(C_garden, "garden", false, "String"));
        _current.Add(C_mapy, new ColumnInfo(C_mapy, "mapy", false, "String"));
        _current.Add(C_mapx, new ColumnInfo(C_mapx, "mapx", false, "String"));
        _current.Add(C_wgarden, new ColumnInfo(C_wgarden, "wgarden", false, "String"));
        _current.Add(C_wmapy, new ColumnInfo(C_wmapy, "wmapy", false, "String"));
        _current.Add(C_wmapx, new ColumnInfo(C_wmapx, "wmapx", false, "String"));
        _current.Add(C_wcity, new ColumnInfo(C_wcity, "wcity", false, "String"));
        _current.Add(C_wprovince, new ColumnInfo(C_wprovince, "wprovince", false, "String"));
        _current.Add(C_loginid, new ColumnInfo(C_loginid, "loginid", false, "String"));
        _current.Add(C_lastlogintime, new ColumnInfo(C_lastlogintime, "lastlogintime", false, "String"));
        _current.Add(C_carbrandicon, new ColumnInfo(C_carbrandicon, "carbrandicon", false, "String"));
        _current.Add(C_hxusername, new ColumnInfo(C_hxusername, "hxusername", false, "String"));
        _current.Add(C_hxpassword, new ColumnInfo(C_hxpassword, "hxpassword", false, "String"));
        _current.Add(C_qianming, new ColumnInfo(C_qianming, "qianming", false, "String"));
        _current.Add(C_phoneys, new ColumnInfo(C_phoneys, "phoneys", false, "String"));
    }

    public ColumnInfo userId() {
        return GetColumnInfoByName(C_userId);
    }

    public ColumnInfo userName() {
        return GetColumnInfoByName(C_userName);
    }
    public ColumnInfo userPass() {
        return GetColumnInfoByName(C_userPass);
    }
    public ColumnInfo userEmail() {
        return GetColumnInfoByName(C_userEmail);
    }
    public ColumnInfo avatar() {
        return GetColumnInfoByName(C_avatar);
    }

    public ColumnInfo nickName() {
        return GetColumnInfoByName(C_nickName);
    }
    public ColumnInfo phone() {
        return GetColumnInfoByName(C_phone);
    }
    /**
     * This method shares its name with the static field C_sex; Java keeps method and field names
     * apart, so the argument still reads the field's string sex.
     */
    public ColumnInfo C_sex() {
        return GetColumnInfoByName(C_sex);
    }
    public ColumnInfo qq() {
        return GetColumnInfoByName(C_qq);
    }
    public ColumnInfo carBrand() {
        return GetColumnInfoByName(C_carBrand);
    }
    public ColumnInfo carType() {
        return GetColumnInfoByName(C_carType);
    }
    public ColumnInfo carBrandId() {
        return GetColumnInfoByName(C_carBrandId);
    }
    public ColumnInfo carTypeId() {
        return GetColumnInfoByName(C_carTypeId);
    }
    public ColumnInfo carNo() {
        return GetColumnInfoByName(C_carNo);
    }
    /**
     * Like C_sex(), this is named after its field, and GetColumnInfoByName receives the field's
     * value carfnum.
     */
    public ColumnInfo C_carfnum() {
        return GetColumnInfoByName(C_carfnum);
    }
    public ColumnInfo points() {
        return GetColumnInfoByName(C_points);
    }
    public ColumnInfo provinceName() {
        return GetColumnInfoByName(C_provinceName);
    }
    public ColumnInfo cityName() {
        return GetColumnInfoByName(C_cityName);
    }
    public ColumnInfo garden() {
        return GetColumnInfoByName(C_garden);
    }
    /**
     * Initial adds mapy before mapx, but lookups go by key, so the order of the accessors does not
     * affect which column is returned.
     */
    public ColumnInfo mapx() {
        return GetColumnInfoByName(C_mapx);
    }
    public ColumnInfo mapy() {
        return GetColumnInfoByName(C_mapy);
    }
    public ColumnInfo wgarden() {
        return GetColumnInfoByName(C_wgarden);
    }
    public ColumnInfo wmapx() {
        return GetColumnInfoByName(C_wmapx);
    }
    public ColumnInfo wmapy() {
        return GetColumnInfoByName(C_wmapy);
    }
    public ColumnInfo wcity() {
        return GetColumnInfoByName(C_wcity);
    }
    public ColumnInfo wprovince() {
        return GetColumnInfoByName(C_wprovince);
    }
    public ColumnInfo loginid() {
        return GetColumnInfoByName(C_loginid);
    }
    public ColumnInfo lastlogintime() {
        return GetColumnInfoByName(C_lastlogintime);
    }
    public ColumnInfo carbrandicon() {
        return GetColumnInfoByName(C_carbrandicon);
    }
    public ColumnInfo hxusername() {
        return GetColumnInfoByName(C_hxusername);
    }
    public ColumnInfo hxpassword() {
        return GetColumnInfoByName(C_hxpassword);
    }
    public ColumnInfo qianming() {
        return GetColumnInfoByName(C_qianming);
    }
    public ColumnInfo phoneys() {
        return GetColumnInfoByName(C_phoneys);
    }
}
