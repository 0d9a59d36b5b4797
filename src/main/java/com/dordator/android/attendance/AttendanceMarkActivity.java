/*
 * Lets the user write a remark for one attendance record and send it to the server. The record and
 * its position arrive as intent extras. With a record present, the remark updates that record's
 * mark; otherwise a new mark is added. A wait dialog covers the request. Success returns RESULT_OK
 * and closes the screen, while an error shows the server message.
 */
package com.dordator.android.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dordator.android.Logic.AttendanceLogic;
import com.dordator.android.R;
import com.dordator.android.activity.BaseFragmentActivity;
import com.dordator.android.model.AttendanceRecord;
import com.dordator.android.model.response.RequestBaseResult;
import com.google.gson.Gson;

public class AttendanceMarkActivity extends BaseFragmentActivity {
    /**
     * Intent extra keys: the record as a Serializable AttendanceRecord and its position as an int.
     */
    public static final String KEY_RECORD = "AttendanceMarkActivity.KEY_RECORD";
    public static final String KEY_POSITION = "AttendanceMarkActivity.KEY_POSITION";

    TextView tv_record_number;
    TextView tv_record_time;
    TextView tv_record_address;
    EditText et_mark;
    Button btn_save;
    Button btn_clear;

    Gson gson = new Gson();

    private int position;
    private AttendanceRecord record;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance_add_mark);


        tv_record_number = (TextView)findViewById(R.id.tv_record_number);
        tv_record_time = (TextView)findViewById(R.id.tv_record_time);
        tv_record_address = (TextView)findViewById(R.id.tv_record_address);
        et_mark = (EditText)findViewById(R.id.et_mark);

        btn_save = (Button)findViewById(R.id.btn_save);
        btn_clear = (Button)findViewById(R.id.btn_clear);
        btn_save.setOnClickListener(onClickListener);
        btn_clear.setOnClickListener(onClickListener);

        getIntentData();
        updateUI();
    }

    private void updateUI(){
        String format = getString(R.string.attendance_record_index);
        // Positions are zero-based, so position 0 is shown as 1.
        tv_record_number.setText(String.format(format, "" + (position + 1)));

        // Without a record only the number is filled in; time and address stay as in the layout.
        if (record != null) {
            tv_record_time.setText(record.getFormatRecordTime());
            tv_record_address.setText(record.getLocation());
        }

    }

    private void getIntentData(){
        Intent intent = getIntent();
        record = (AttendanceRecord)getIntent().getSerializableExtra(KEY_RECORD);
        // A missing position defaults to 0, which counts as the first record.
        position = intent.getIntExtra(KEY_POSITION, 0);
    }

    private void saveMark(){
        showWaitDialog();
        // Line breaks become spaces, so "late\ntraffic" is sent as "late traffic".
        String reason = et_mark.getText().toString().replaceAll("\n", " ");

        AttendanceLogic logic = new AttendanceLogic(){

            @Override
            public void updateUIBySucess(String object)
            {
                super.updateUIBySucess(object);

                // Both callbacks dismiss the wait dialog shown at the start of saveMark.
                dismissDialog();

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void updateUIByError(RequestBaseResult errObj)
            {
                super.updateUIByError(errObj);

                dismissDialog();
                showConfirmDialog(errObj.msg);
            }
        };

        if (record != null) {

            // The boolean is true only for the first record, position 0.
            logic.updateMark(record.getId(), position == 0, reason);

        } else {

            logic.addMark(position == 0, reason);

        }
    }



    OnClickListener onClickListener = new OnClickListener() {

        @Override
        public void onClick(View v)
        {
            switch (v.getId())
            {
                case R.id.btn_clear:
                    // Clear only empties the text field; nothing is sent.
                    et_mark.setText("");
                    break;
                case R.id.btn_save:
                    saveMark();
                    break;

                default:
                    break;
            }
        }
    };

}
