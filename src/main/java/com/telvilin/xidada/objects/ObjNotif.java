/*
 * A mutable holder for one notification record: id, content, status, a long time value, a
 * favourite value and a deletion flag, each with a getter and a setter and no validation. Because
 * the fields have package access, code in the same package can bypass the setters.
 */
package com.telvilin.xidada.objects;

public class ObjNotif {
	String ID;
	String content;
	String status;
	long time;
	String fav;
	boolean isDelete;

	public void setID(String ID) {
		this.ID = ID;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setFav(String fav) {
		this.fav = fav;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}

	public String getID() {
		return ID;
	}

	public String getContent() {
		return content;
	}

	public String getStatus() {
		return status;
	}

	public long getTime() {
		return time;
	}

	public String getFav() {
		return fav;
	}

	public boolean getDelete() {
		return isDelete;
	}
}
