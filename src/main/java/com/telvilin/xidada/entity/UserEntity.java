/*
 * Typed wrapper over one user row, built like the contact entity: the constructor binds
 * UserTable's schema, and every getter and setter pair passes a UserTable column constant to
 * EntityBase's GetData or SetData. Getters cast whatever object is stored under that column, so a
 * value of another type raises ClassCastException at the call, and what an unset column returns
 * depends on GetData. Nearly every column, including numeric-looking ones, is exposed as a String.
 */
package com.telvilin.xidada.entity;

import com.telvilin.xidada.db.EntityBase;
import com.telvilin.xidada.table.UserTable;

public class UserEntity extends EntityBase {
/**
 * Returns the schema set in the constructor, cast back to UserTable so callers get its typed
 * members.
 */
public UserTable TableSchema(){
	return (UserTable)_tableSchema;
}
/**
 * Assigns the schema before any accessor runs, since GetData and SetData are keyed by its column
 * constants.
 */
public UserEntity() {
	_tableSchema = UserTable.Current();
}
public String getUserId(){
	return (String)GetData(UserTable.C_userId);
}
public void setUserId(String value){
	SetData(UserTable.C_userId, value);
}
public String getUserName(){
	return (String)GetData(UserTable.C_userName);
}
public void setUserName(String value){
	SetData(UserTable.C_userName, value);
}
public String getUserPass(){
	return (String)GetData(UserTable.C_userPass);
}
public void setUserPass(String value){
	SetData(UserTable.C_userPass, value);
}
public String getUserEmail(){
	return (String)GetData(UserTable.C_userEmail);
}
public void setUserEmail(String value){
	SetData(UserTable.C_userEmail, value);
}
/**
 * The picture accessors read and write the C_avatar column; this class has no separate picture
 * column.
 */
public String getUserPic(){
	return (String)GetData(UserTable.C_avatar);
}
public void setUserPic(String value){
	SetData(UserTable.C_avatar, value);
}
public void setNickName(String value){
	SetData(UserTable.C_nickName, value);
}
public String getNickName(){
	return (String)GetData(UserTable.C_nickName);
}
public void setPhone(String value){
	SetData(UserTable.C_phone, value);
}
public String getPhone(){
	return (String)GetData(UserTable.C_phone);
}
public void setSex(String value){
	SetData(UserTable.C_sex, value);
}
public String getSex(){
	return (String)GetData(UserTable.C_sex);
}
public void setQq(String value){
	SetData(UserTable.C_qq, value);
}
public String getQq(){
	return (String)GetData(UserTable.C_qq);
}
public void setCarBrand(String value){
	SetData(UserTable.C_carBrand, value);
}
public String getCarBrand(){
	return (String)GetData(UserTable.C_carBrand);
}
public void setCarType(String value){
	SetData(UserTable.C_carType, value);
}
public String getCarType(){
	return (String)GetData(UserTable.C_carType);
}
public void setCarBrandId(String value){
	SetData(UserTable.C_carBrandId, value);
}
public String getCarBrandId(){
	return (String)GetData(UserTable.C_carBrandId);
}
public void setCarTypeId(String value){
	SetData(UserTable.C_carTypeId, value);
}
public String getCarTypeId(){
	return (String)GetData(UserTable.C_carTypeId);
}
public void setCarNo(String value){
	SetData(UserTable.C_carNo, value);
}
public String getCarNo(){
	return (String)GetData(UserTable.C_carNo);
}
public void setCarfnum(String value){
	SetData(UserTable.C_carfnum, value);
}
public String getCarfnum(){
	return (String)GetData(UserTable.C_carfnum);
}
/**
 * Points are kept as a String, so any arithmetic must parse the value first and handle null or
 * non-numeric text.
 */
public void setPoints(String value){
	SetData(UserTable.C_points, value);
}
public String getPoints(){
	return (String)GetData(UserTable.C_points);
}
public void setProvinceName(String value){
	SetData(UserTable.C_provinceName, value);
}
public String getProvinceName(){
	return (String)GetData(UserTable.C_provinceName);
}
public void setCityName(String value){
	SetData(UserTable.C_cityName, value);
}
public String getCityName(){
	return (String)GetData(UserTable.C_cityName);
}
/**
 * Coordinates are Strings as well; mapx and mapy sit beside garden, city and province, while the
 * W-prefixed accessors below write a second, separate set of columns.
 */
public void setMapx(String value){
	SetData(UserTable.C_mapx, value);
}
public String getMapx(){
	return (String)GetData(UserTable.C_mapx);
}
public void setMapy(String value){
	SetData(UserTable.C_mapy, value);
}
public String getMapy(){
	return (String)GetData(UserTable.C_mapy);
}
public void setGarden(String value){
	SetData(UserTable.C_garden, value);
}
public String getGarden(){
	return (String)GetData(UserTable.C_garden);
}
public void setWMapx(String value){
	SetData(UserTable.C_wmapx, value);
}
public String getWMapx(){
	return (String)GetData(UserTable.C_wmapx);
}
public void setWMapy(String value){
	SetData(UserTable.C_wmapy, value);
}
public String getWMapy(){
	return (String)GetData(UserTable.C_wmapy);
}
public void setWGarden(String value){
	SetData(UserTable.C_wgarden, value);
}
public String getWGarden(){
	return (String)GetData(UserTable.C_wgarden);
}
public void setWCity(String value){
	SetData(UserTable.C_wcity, value);
}
public String getWCity(){
	return (String)GetData(UserTable.C_wcity);
}
public void setWProvince(String value){
	SetData(UserTable.C_wprovince, value);
}
public String getWProvince(){
	return (String)GetData(UserTable.C_wprovince);
}
/**
 * Loginid has its own column, independent of userId; nothing in this class keeps the two in step.
 */
public void setLoginid(String value){
	SetData(UserTable.C_loginid, value);
}
public String getLoginid(){
	return (String)GetData(UserTable.C_loginid);
}
/**
 * The last login time is stored as text; this class applies no date format, so the format is
 * whatever the writer supplies.
 */
public void setLastlogintime(String value){
	SetData(UserTable.C_lastlogintime, value);
}
public String getLastlogintime(){
	return (String)GetData(UserTable.C_lastlogintime);
}
public void setCarbrandicon(String value){
	SetData(UserTable.C_carbrandicon, value);
}
public String getCarbrandicon(){
	return (String)GetData(UserTable.C_carbrandicon);
}
public void setHxusername(String value){
	SetData(UserTable.C_hxusername, value);
}
public String getHxusername(){
	return (String)GetData(UserTable.C_hxusername);
}
public void setHxpassword(String value){
	SetData(UserTable.C_hxpassword, value);
}
public String getHxpassword(){
	return (String)GetData(UserTable.C_hxpassword);
}
public void setQianming(String value){
	SetData(UserTable.C_qianming, value);
}
public String getQianming(){
	return (String)GetData(UserTable.C_qianming);
}
/**
 * Like every setter here, setPhoneys passes the value to SetData without any check of its own, so
 * null or empty text is handed on as is.
 */
public void setPhoneys(String value){
	SetData(UserTable.C_phoneys, value);
}
public String getPhoneys(){
	return (String)GetData(UserTable.C_phoneys);
}
}
