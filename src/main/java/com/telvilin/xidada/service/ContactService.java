/*
 * Stores and queries contact rows in the app's local database through DataAccess, using the
 * application instance as the context for every call. Contacts are matched by phone number alone.
 * getContact builds a probe entity that carries only the phone and asks DataAccess for a single
 * match. saveContact uses that lookup to choose between inserting, doing nothing, or updating. The
 * status column, '0' or '1', splits contacts into two sets that are read with raw SQL.
 */
package com.telvilin.xidada.service;

import android.text.TextUtils;

import com.telvilin.xidada.CarpoolApplication;
import com.telvilin.xidada.db.DataAccess;
import com.telvilin.xidada.entity.ContactEntity;

import java.util.ArrayList;

public class ContactService {
    /**
     * Save or Update one contact
     * @param contact
     * @return false when the contact could not be saved
     */
    public static boolean saveContact(ContactEntity contact){
        try {
            // No stored row has this phone yet, so the contact is inserted as a new row.
            if (getContact(contact) == null) {
                return DataAccess.Insert(CarpoolApplication.getInstance(), contact);
            } else if(TextUtils.equals(getContact(contact).getName(), contact.getName())){
                // The phone and name both match the stored row, so the contact counts as
                // unchanged. Nothing is written and the call reports success; TextUtils.equals
                // treats two nulls as equal.
                return true;
            } else{
                // The name differs, so the stored status is copied onto the incoming contact
                // before the update. A rename therefore keeps the row's existing '0' or '1'
                // status.
                contact.setStatus(getContact(contact).getStatus());
                return DataAccess.Update(CarpoolApplication.getInstance(), contact);
            }
        }catch(Exception e){
            // Any exception from a lookup or a write is reported as false instead of being thrown.
            return false;
        }

    }
    /**
     * Only the phone of the argument is used for matching; all of its other fields are ignored.
     */
    public static ContactEntity getContact(ContactEntity contact) {
        ContactEntity con = new ContactEntity();
        con.setPhone(contact.getPhone());
       return DataAccess.SelectSingle(ContactEntity.class, CarpoolApplication.getInstance(), con);

    }
    public static ContactEntity getContactByPhone(String phone) {
        ContactEntity con = new ContactEntity();
        con.setPhone(phone);
        return DataAccess.SelectSingle(ContactEntity.class, CarpoolApplication.getInstance(), con);

    }
    public static boolean updateContactEntity(ContactEntity contact){
        return DataAccess.Update(CarpoolApplication.getInstance(), contact);
    }
    public static ArrayList<String> getAllNoUpContactPhones(){
        String sql="select * from contacts where status='0'";
        // The result stays empty when no row has status '0'.
        ArrayList<String> noupcontactPhones=new ArrayList<String>();
        ArrayList<ContactEntity> list=DataAccess.Select(ContactEntity.class, CarpoolApplication.getInstance(), sql);
        for(int i=0;i<list.size();i++){
            noupcontactPhones.add(list.get(i).getPhone());
        }
        return noupcontactPhones;
    }
    public static ArrayList<ContactEntity> getAllNoUpContacts(){
       String sql="select * from contacts where status='0'";
        return DataAccess.Select(ContactEntity.class, CarpoolApplication.getInstance(), sql);
    }
    public static ArrayList<ContactEntity> getAllUpContacts(){
        String sql="select * from contacts where status='1'";
        return DataAccess.Select(ContactEntity.class, CarpoolApplication.getInstance(), sql);
    }
    /**
     * Removes every contact row, whatever its status.
     */
    public static boolean deleContacts(){
        String sql="delete from contacts";
        return DataAccess.ExecSQL(CarpoolApplication.getInstance(), sql);

    }
}
