package com.dordator.android.model;

import com.dordator.android.DBmodel.Contact;
import com.dordator.android.DBmodel.Dept;

import java.util.List;

/**
 * Persons and departments added or changed (UpdatedAll.updates).
 */
public class UpdatedContactsDept {
    public List<Contact> persons;
    public List<Dept> depts;
}
