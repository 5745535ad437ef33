#!/usr/bin/env python3
"""Remakes src/main/res/raw/ybx.zip: the SQLite file DataAccessBroker unpacks (first zip entry).
Columns follow table/UserTable.java and table/ContactTable.java (the key column of each is its key)."""
import os, sqlite3, tempfile, zipfile

USER = ["userId", "userName", "userPass", "userEmail", "avatar", "nickName", "phone", "sex", "qq",
        "carBrand", "carType", "carNo", "carfnum", "points", "provinceName", "cityName", "carBrandId",
        "carTypeId", "garden", "mapy", "mapx", "wgarden", "wmapy", "wmapx", "wprovince", "wcity",
        "loginid", "lastlogintime", "carbrandicon", "hxusername", "hxpassword", "qianming", "phoneys"]
SQL = [
    "CREATE TABLE android_metadata (locale TEXT DEFAULT 'en_US')",
    "INSERT INTO android_metadata VALUES ('en_US')",
    "CREATE TABLE user (" + ", ".join(c + " TEXT" + (" PRIMARY KEY" if c == "userId" else "") for c in USER) + ")",
    "CREATE TABLE contacts (phone TEXT PRIMARY KEY, name TEXT, status INTEGER)",
]

root = os.path.dirname(os.path.dirname(os.path.abspath(__file__)))
out = os.path.join(root, "src", "main", "res", "raw", "ybx.zip")
with tempfile.TemporaryDirectory() as tmp:
    db = os.path.join(tmp, "ybx.sqlite")
    con = sqlite3.connect(db)
    for s in SQL:
        con.execute(s)
    con.commit()
    con.close()
    os.makedirs(os.path.dirname(out), exist_ok=True)
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
        z.write(db, "ybx.sqlite")
print(out)
