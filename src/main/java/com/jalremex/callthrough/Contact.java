/*
 * Plain holder for one phone entry of a contact: its id, display and alternative name, number and
 * phone type. getTypeAsText maps the ContactsContract phone type constant to a short English
 * label. compareTo orders entries by name followed by number, ignoring case, and is what
 * Collections.sort uses.
 */
package com.jalremex.callthrough;

import android.provider.ContactsContract.CommonDataKinds.Phone;

public class Contact implements Comparable {
	private String id;
	private String altName;
	private String name;
	private String number;
	private int type;
	
	public String getId() {
		return id;
	}
	
	public void setId(String Id) {
		id = Id;
	}
	
	public String getName() {
		return name;
	}
	
	public void setAltName(String altName){
		this.altName = altName;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String contactNum) {
		number = contactNum;
	}
	
	public void setType(int type) {
		this.type = type;
	}
	
	/** get type of number for contact.
	 */
	public int getType() {
		return type;
	}
	
	public String getTypeAsText() {
		String phoneType = "";
		// type starts at 0, which equals Phone.TYPE_CUSTOM, so an entry whose type was never set
		// reads "Custom"; codes not listed, such as Phone.TYPE_OTHER, fall to the default "Other".
		switch (type) {
	    case Phone.TYPE_ASSISTANT:
	    	phoneType = "Assistant"; break;
	    case Phone.TYPE_CALLBACK: 
	    	phoneType = "Callback"; break;
	    case Phone.TYPE_CAR:
	    	phoneType = "Car"; break;
	    case Phone.TYPE_COMPANY_MAIN:
	    	phoneType = "Main(company)"; break;
	    case Phone.TYPE_CUSTOM:
	    	phoneType = "Custom"; break;
	    case Phone.TYPE_FAX_HOME:
	    	phoneType = "Fax(home)"; break;
	    case Phone.TYPE_FAX_WORK:
	    	phoneType = "Fax(work)"; break;
	    case Phone.TYPE_HOME:
	    	phoneType = "Home"; break;
	    case Phone.TYPE_ISDN:
	    	phoneType = "ISDN"; break;
	    case Phone.TYPE_MAIN:
	    	phoneType = "MAIN"; break;
	    case Phone.TYPE_MMS:
	    	phoneType = "MMS"; break;
	    case Phone.TYPE_MOBILE:
	    	phoneType = "Mobile"; break;
	    case Phone.TYPE_OTHER_FAX:
	    	phoneType = "Fax(other)"; break;
	    case Phone.TYPE_PAGER: 
	    	phoneType = "Pager"; break;
	    case Phone.TYPE_RADIO: 
	    	phoneType = "RADIO"; break;
	    case Phone.TYPE_TELEX: 
	    	phoneType = "Telex"; break;
	    case Phone.TYPE_TTY_TDD: 
	    	phoneType = "TTY(tdd)"; break;
	    case Phone.TYPE_WORK: 
	    	phoneType = "Work"; break;
	    case Phone.TYPE_WORK_MOBILE: 
	    	phoneType = "Mobile(work)"; break;
	    case Phone.TYPE_WORK_PAGER: 
	    	phoneType = "Pager(work)"; break;
	    default:
	    	phoneType = "Other"; 
		}
		return phoneType;
	}

	@Override
	public int compareTo(Object o) {
		// Any argument that is not a Contact throws ClassCastException.
		Contact c = (Contact)o;
		// Name and number are joined with no separator, so the name boundary can shift the order.
		// "Ann"+"9" gives "Ann9" and "Anna"+"1" gives "Anna1", and '9' sorts before 'a', which
		// puts Ann first. A null name joins as the text "null".
		return (getName() + getNumber()).compareToIgnoreCase(c.getName() + c.getNumber());
	}
}
