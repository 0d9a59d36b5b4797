package com.dordator.android.activity;

/**
 * The web container for the schedule module (desktop parameter "3011"), started like
 * HtmlViewActivity; the "schedule_list" extra tells the page list came from the desktop.
 */
public class ScheduleHtmlViewActivity extends HtmlViewActivity {
}
