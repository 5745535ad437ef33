/*
 * Typed wrapper over one contact row: each accessor reads or writes a column value through
 * EntityBase's GetData and SetData, keyed by a ContactTable column constant, and the constructor
 * binds the ContactTable schema those keys belong to.
 */
package com.telvilin.xidada.entity;

import com.telvilin.xidada.db.EntityBase;
import com.telvilin.xidada.table.ContactTable;

public class ContactEntity extends EntityBase {
public ContactTable TableSchema(){
	return (ContactTable)_tableSchema;
}
public ContactEntity() {
	_tableSchema = ContactTable.Current();
}
public String getPhone(){
	return (String)GetData(ContactTable.C_phone);
}
public void setPhone(String value){
	SetData(ContactTable.C_phone, value);
}
public String getName(){
	return (String)GetData(ContactTable.C_name);
}
public void setName(String value){
	SetData(ContactTable.C_name, value);
}
public Integer getStatus(){
	return (Integer)GetData(ContactTable.C_status);
}
public void setStatus(Integer value){
	SetData(ContactTable.C_status, value);
}
}
