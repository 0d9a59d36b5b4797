package com.dordator.android.model;

import java.util.List;

/**
 * GET /cp/meeting/message: today's schedule entries.
 */
public class DeskListMeetingEntity {
    public List<DeskMeetingEntity> data;
}
