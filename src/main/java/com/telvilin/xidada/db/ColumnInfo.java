/*
 * Describes one table column: the constructor sets its name, caption, primary-key flag and data
 * type, and the other fields start as not nullable, with no default value and MaxLength -1.
 */
package com.telvilin.xidada.db;

public class ColumnInfo
{
  public ColumnInfo(String ColumnName, String ColumnCaption, boolean IsPrimaryKey, String DataType)
  {
	  this.ColumnName = ColumnName;
	  this.ColumnCaption = ColumnCaption;
	  this.IsPrimaryKey = IsPrimaryKey;
	  this.DataType = DataType;
	  this.AllowNull = false;
	  this.DefaultValue = null;
	  this.MaxLength = -1;
  }

  public String ColumnName;
  public String ColumnCaption;
  public boolean IsPrimaryKey;
  public String DataType;
  
  public boolean AllowNull;
  public Object DefaultValue;
  public int MaxLength;
}
