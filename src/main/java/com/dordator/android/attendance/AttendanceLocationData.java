/*
 * Keeps a local copy of the attendance location list as JSON in one file under the app cache
 * directory. A full request stores the server's response text as is. A request from a given time
 * parses the reply instead and merges its addresses into the cached list by id before writing it
 * back. Both requests report through AttendanceLogic callbacks, and the file is only touched
 * through saveJsonData and readJsonDataFromCache.
 */
package com.dordator.android.attendance;

import android.content.Context;

import com.dordator.android.Logic.AttendanceLogic;
import com.dordator.android.model.AttendanceLocation;
import com.dordator.android.model.response.AttendanceLocationResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.Log;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AttendanceLocationData {
    private static final String TAG = "AttendanceLocationData";
    /**
     * Starts with a slash because it is appended directly to the cache directory path.
     */
    private static final String CACHE_FILE_NAME = "/attendance_location_data";
    private Context context;
    private Gson gson;

    public AttendanceLocationData(Context context){
        this.context = context;
        // Only fields marked with Gson's @Expose are read and written, both when parsing replies
        // and when saving the merged cache.
        gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
    }

    public void requestAttendanceLocation(){
        AttendanceLogic logic = new AttendanceLogic(){
            @Override
            public void updateUIBySucess(String object)
            {
                super.updateUIBySucess(object);

                Log.log(TAG, object);

                try {
                    // The raw response text replaces the whole cache file; a write failure is
                    // printed and otherwise ignored.
                    saveJsonData(object);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult errObj)
            {
                super.updateUIByError(errObj);

                Log.log(TAG, errObj.toString());
            }
        };
        logic.getLocation();
    }

    public void requestAttendanceLocationFromTime(String time){
        AttendanceLogic logic = new AttendanceLogic(){
            @Override
            public void updateUIBySucess(String object)
            {
                super.updateUIBySucess(object);

                Log.log(TAG, object);

                AttendanceLocationResult result = gson.fromJson(object, AttendanceLocationResult.class);
                if (result == null) return;

                // An empty or missing address list leaves the cache untouched, so the stored time
                // is not advanced either.
                if (result.addresslist == null || result.addresslist.size() <= 0) return;

                try {
                    updateLocationData(result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void updateUIByError(RequestBaseResult errObj)
            {
                super.updateUIByError(errObj);

                Log.log(TAG, errObj.toString());
            }
        };
        logic.getLocationFromTime(time);
    }

    public void saveJsonData(String content) throws Exception{
        String filename = context.getCacheDir() + CACHE_FILE_NAME;
        File file = new File(filename);
        // Deleting first and then opening with append set to false both make the new content
        // replace the old file completely.
        if (file.exists()) {
            file.delete();
        }
        FileWriter fw=new FileWriter(filename,false);
        BufferedWriter bw=new BufferedWriter(fw);
        bw.write(content);
        bw.close();
        fw.close();
    }

    private String readJsonDataFromCache() throws Exception {
        String filename =  context.getCacheDir() + CACHE_FILE_NAME;
        String json = "";
        File file = new File(filename);
        if(file.isFile()) {
            FileReader fr = new FileReader(file);
            BufferedReader br = new BufferedReader(fr);
            String content = br.readLine();

            StringBuffer stringBuffer = new StringBuffer();

            // Lines are joined without separators, so line breaks in the file are dropped from the
            // returned text.
            while (content != null) {
                stringBuffer.append(content);
                content = br.readLine();
            }
            json = stringBuffer.toString();
            fr.close();
            br.close();
        }
        return json;
    }

    public AttendanceLocationResult getLocationDataFromCache() throws Exception{
        String json = readJsonDataFromCache();
        // Gson returns null for empty input, so when there is no cache file this yields null.
        return gson.fromJson(json, AttendanceLocationResult.class);
    }

    /**
     * Merges by id: cached entries go into the map first, and incoming ones overwrite any with the
     * same id. With cached ids 1 and 2 and incoming ids 2 and 3, the saved list holds 1, the
     * incoming 2, and 3. When nothing is cached, the incoming result itself becomes the base. The
     * new list follows HashMap iteration order, not the order of either input.
     */
    public void updateLocationData(AttendanceLocationResult resultFromTime) throws Exception{
        AttendanceLocationResult currentResult = getLocationDataFromCache();
        if (currentResult == null) currentResult = resultFromTime;
        List<AttendanceLocation> curLocationList = currentResult.addresslist;
        HashMap<Object, AttendanceLocation> map = new HashMap<>();
        for (AttendanceLocation locationData: curLocationList) {
            map.put(locationData.id, locationData);
        }

        for (AttendanceLocation timeData: resultFromTime.addresslist) {
            map.put(timeData.id, timeData);
        }

        List<AttendanceLocation> newList = new ArrayList<>();
        newList.addAll(map.values());

        currentResult.addresslist = newList;
        // The stored time always takes the incoming result's time, even when the cached result is
        // kept as the base.
        currentResult.time = resultFromTime.time;

        saveJsonData(gson.toJson(currentResult));
    }

}
