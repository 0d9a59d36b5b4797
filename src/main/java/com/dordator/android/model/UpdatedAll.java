package com.dordator.android.model;

/**
 * GET /contact/updated?date=: the address-book changes since date and the time to ask from next.
 */
public class UpdatedAll {
    public UpdatedContactsDept updates;
    public DeleteContactsDept deletes;
    public String time;
}
