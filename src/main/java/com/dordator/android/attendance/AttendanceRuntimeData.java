package com.dordator.android.attendance;

import com.dordator.android.model.response.AttendanceConfigResult;

/**
 * Attendance state kept for the app's lifetime (held by HuaXiaMOAApplication): the attendance
 * config the server sent last, and whether the map is animating to a chosen sign-in location.
 */
public class AttendanceRuntimeData {

    private AttendanceConfigResult configResult;
    private boolean selectedLocAnimating = false;

    /**
     * The config from attendance/getconfig; null until it has been loaded.
     */
    public AttendanceConfigResult getConfigResult() {
        return configResult;
    }

    public void setConfigResult(AttendanceConfigResult configResult) {
        this.configResult = configResult;
    }

    public boolean isSelectedLocAnimating() {
        return selectedLocAnimating;
    }

    public void setSelectedLocAnimating(boolean selectedLocAnimating) {
        this.selectedLocAnimating = selectedLocAnimating;
    }
}
