package com.dordator.android.model;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;

import java.util.List;

/**
 * The whole address book (the JSON in the zip of /contact/alldownload): persons, departments
 * and the time it was made.
 */
public class ContactsJsonParseEntity {
    public List<Contact> persons;
    public List<Dept> depts;
    public String time;
}
