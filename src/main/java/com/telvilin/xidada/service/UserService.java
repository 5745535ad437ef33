/*
 * Keeps the user record in the local user table through DataAccess. saveUser tries an insert first
 * and falls back to an update when the insert reports failure. getUser returns the first stored
 * row, deleUser clears the whole table, and updateUserEntity writes directly.
 */
package com.telvilin.xidada.service;

import com.telvilin.xidada.CarpoolApplication;
import com.telvilin.xidada.db.DataAccess;
import com.telvilin.xidada.entity.UserEntity;

import java.util.ArrayList;

public class UserService {
    public static void saveUser(UserEntity user){
        if (!DataAccess.Insert(CarpoolApplication.getInstance(), user)) {
            DataAccess.Update(CarpoolApplication.getInstance(), user);
        }

    }
    public static UserEntity getUser(){
        ArrayList<UserEntity> users=DataAccess.SelectAll(UserEntity.class, CarpoolApplication.getInstance());
        // When the table is empty the result is null, so callers must check for it.
        if(users.size()==0){
            return null;
        }else{
            return users.get(0);
        }
    }
    public static boolean deleUser(){
        String sql="delete from user";
        return DataAccess.ExecSQL(CarpoolApplication.getInstance(),sql);

    }
    public static boolean updateUserEntity(UserEntity user) {
       return DataAccess.Update(CarpoolApplication.getInstance(), user);
    }
}
