/*
 * Holds one contact for a list: name, phone number, id and picture, plus a checked flag for
 * selection. Fields change only through their setters, except contactName, which is public and is
 * also read and written through getContact_name and setContact_name.
 */
package com.midevex.calltimer;

import android.graphics.Bitmap;

public class ContactInfo 
{
	/**
	 * Starts false, so a new contact is unselected until setChecked(true) is called.
	 */
	private boolean checked = false;
	private String phonenumber;

	public  String contactName;
	private String id;
	Bitmap image;
	 
	public String getContact_name() {
		return contactName;
	}
	public void setContact_name(String contactName) {
		this.contactName = contactName;
	}
	public String getPhonenumber() {
	 	return (phonenumber);
	}
	public void setPhonenumber(String phonenumber) {
		this.phonenumber = phonenumber;
	}
	public boolean isChecked() {
		return checked;
	}
	public void setChecked(boolean checked) {
		this.checked = checked;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id=id;
	}
	public Bitmap getImage() {
		return image;
	}
	public void setImage(Bitmap bmp) {
		this.image = bmp;
	}
}
