/*
 * Collects a flight's date, flight number, departure airport, boarding number and staff code plus
 * a grid of chosen images, then validates and normalizes them and passes a new FlyModel and the
 * image list to MmtfController for upload. The grid is driven by imagesList, a list shared with
 * FlyImageAdapter, so every change to it is followed by notifyDataSetChanged. Images are picked in
 * PictureFolderActivity and come back through onActivityResult, which rebuilds the list. While
 * uploading, a non-cancelable dialog is updated by the controller callbacks (startUpload,
 * onTransferred), and onSuccess or onFail closes it and finishes the activity.
 */
package com.mirero.ecloud.im.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirero.ecloud.BaseActivity;
import com.mirero.ecloud.R;
import com.mirero.ecloud.component.AllCapTransformationMethod;
import com.mirero.ecloud.component.MemberGridView;
import com.mirero.ecloud.controller.MmtfController;
import com.mirero.ecloud.im.activity.adapter.FlyImageAdapter;
import com.mirero.ecloud.model.FlyModel;
import com.mirero.ecloud.model.ImageModel;
import com.mirero.ecloud.ui.MmtfScreen;
import com.mirero.ecloud.utils.FileHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;

public class FlyUploadActivity extends BaseActivity implements OnClickListener, MmtfScreen {

    public static final String TAG = "FlyUploadActivity";
    /**
     * Request code for the image picker; onActivityResult checks only the result code, not this
     * value.
     */
    private static final int SELECT_IMAGE = 1;

    private Button backButton;
    private Button cancelButton;
    private TextView tvTitle;
    private TextView flyDateView;
    private EditText flyNumView;
    private EditText airportView;
    private EditText boardNumView;
    private EditText workIdView;

    private MemberGridView imageItemView;
    /**
     * Record passed in the "flymodel" extra, null when a new upload is started; when present it
     * prefills the fields, seeds the grid with its images and lends its id to the uploaded model.
     */
    private FlyModel model;
    private FlyImageAdapter imageAdapter;
    // item types: 0 image, 1 add images, 2 enter delete mode, 3 placeholder that leaves delete mode
    private List<ImageModel> imagesList = new ArrayList<ImageModel>();
    /**
     * Shared by the initial date, the date picker and the Cancel reset, so the date field always
     * holds yyyy-MM-dd text; that same text is compared with the stored model's date on upload.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

    /**
     * Created by showUploadingDialog, which runs just before controller.upload, so startUpload and
     * onTransferred have views to write into.
     */
    private Dialog dialog;
    private View uploadView;
    private TextView progressItem;
    private ImageView imageItem;
    /**
     * True while the grid is in delete mode; only then does tapping an image entry remove it.
     */
    private boolean isDeleteStatus = false;
    
    private MmtfController controller;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.fly_upload_view);
        // Must be read before initImageList and initView, which both branch on model.
        model = (FlyModel) this.getIntent().getSerializableExtra("flymodel");
        initImageList();
        initHeaderView();
        initView();
        initImageItemView();
        
        controller = new MmtfController(this, this);
        // userid and usercode are inherited fields; the controller is created last, after the
        // views and adapter exist.
        controller.initialize(userid, usercode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // The picker returns the complete new selection as a JSON array string of paths, so
            // the grid is rebuilt from it instead of appended to.
            String paths = data.getStringExtra("paths");
            try {
                imagesList.clear();
                JSONArray array = new JSONArray(paths);
                for (int index = 0; index < array.length(); index++) {
                    ImageModel image = new ImageModel();
                    image.setPath(array.getString(index));
                    image.setItemtype(0);
                    imagesList.add(image);
                }
                // The add and delete tiles are appended after the images, giving the same tail
                // that initImageList builds for a stored record.
                ImageModel moreImage = new ImageModel();
                moreImage.setItemtype(1);
                imagesList.add(moreImage);
                ImageModel deleteImage = new ImageModel();
                deleteImage.setItemtype(2);
                imagesList.add(deleteImage);
                imageAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        imageAdapter.destory();
    }

    /**
     * With a stored record each image's dest path becomes a type 0 entry followed by the add and
     * delete tiles; without one the grid holds only the add tile, so delete mode cannot be entered
     * with no images.
     */
    private void initImageList() {
        if (model != null) {
            for (int index = 0; index < model.getImages().size(); index++) {
                FlyModel.FlyImage origimage = model.getImages().get(index);
                ImageModel image = new ImageModel();
                image.setPath(origimage.getDestPath());
                image.setItemtype(0);
                imagesList.add(image);
            }
            ImageModel moreImage = new ImageModel();
            moreImage.setItemtype(1);
            imagesList.add(moreImage);
            ImageModel deleteImage = new ImageModel();
            deleteImage.setItemtype(2);
            imagesList.add(deleteImage);
        } else {
            ImageModel moreImage = new ImageModel();
            moreImage.setItemtype(1);
            imagesList.add(moreImage);
        }
    }

    private void initHeaderView() {
        backButton = (Button) this.findViewById(R.id.btn_back);
        backButton.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                FlyUploadActivity.this.finish();
            }
        });
        tvTitle = (TextView) this.findViewById(R.id.top_title_tv);
        tvTitle.setText(getResources().getString(R.string.upload_album));
        cancelButton = (Button) this.findViewById(R.id.btn_cancel);
        cancelButton.setText(getResources().getString(R.string.upload));
        cancelButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Upper-casing lets the CZ and BN prefixes match whatever case was typed, since
                // the all-caps transformation changes only what is displayed.
                String flynum = flyNumView.getText().toString().toUpperCase();
                String airport = airportView.getText().toString().toUpperCase();
                String loginnum = boardNumView.getText().toString().toUpperCase();
                String usercode = workIdView.getText().toString();
                // Worked example: "cz123a" becomes "CZ123A", the prefix is cut to "123A", the
                // letter "A" is split off as a suffix and the result is "CZ0123A"; plain "8"
                // becomes "CZ0008".
                if (flynum.startsWith("CZ")) {
                    flynum = flynum.substring(2);
                }
                if (flynum.length() == 0) {
                    Toast.makeText(FlyUploadActivity.this, "请输入航班号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The last character is taken as an optional letter suffix; isString on a single
                // character is true only for a letter.
                String tmpFlyNumEnd = flynum.substring(flynum.length()-1);
                String tmpFlyNum = "";
                //截取后为航班号数字
                if(isString(tmpFlyNumEnd)){
                	tmpFlyNum = flynum.substring(0, flynum.length()-1);
                }else{
                	tmpFlyNum = flynum;
                	tmpFlyNumEnd = "";
                }
                // Rejects digits mixed with letters, such as "12B3" where the last char is a
                // digit, and a bare letter such as "A" which leaves no digits.
                if(TextUtils.isEmpty(tmpFlyNum) || !isNumber(tmpFlyNum)){
                	displayToastShort("航班号输入错误");
                	return;
                }
                // Limiting to four digits keeps parseInt in range and fits %04d; leading zeros
                // count, so "00123" is rejected.
                if(tmpFlyNum.length() > 4){
                	displayToastShort("航班号数字不能超过4位");
                	return;
                }
                flynum = String.format("CZ%04d", Integer.parseInt(tmpFlyNum)) + tmpFlyNumEnd;
                
                // The normalized number is written back before the remaining checks, so it stays
                // in the field even if a later check fails.
                flyNumView.setText(flynum);
                flyNumView.setSelection(flyNumView.length());
                if (TextUtils.isEmpty(airport)) {
                    Toast.makeText(FlyUploadActivity.this, "请输入起飞机场", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The pattern also accepts an empty string, but emptiness was rejected above;
                // together with the length check the airport must be exactly three letters.
                Pattern pattern2 = Pattern.compile("[A-Za-z]*");
                Matcher matcher = pattern2.matcher(airport);
                if (!matcher.matches()) {
                    Toast.makeText(FlyUploadActivity.this, "起飞机场只能输入字母", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (airport.length() != 3) {
                    Toast.makeText(FlyUploadActivity.this, "起飞机场长度不足3位", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (TextUtils.isEmpty(loginnum)) {
                    Toast.makeText(FlyUploadActivity.this, "请输入登机牌序号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Same scheme as the flight number: "bn7" becomes "BN7", then "7", then "BN007".
                if(loginnum.startsWith("BN")){
                	loginnum = loginnum.substring(2);
                }
                if(TextUtils.isEmpty(loginnum) || !isNumber(loginnum)){
                	Toast.makeText(FlyUploadActivity.this, "输入的登机牌序号错误", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(loginnum.length() > 3){
                	displayToastShort("登机牌序号数字不能超过3位");
                	return;
                }
                loginnum = String.format("BN%03d", Integer.parseInt(loginnum));
                
                boardNumView.setText(loginnum);
                boardNumView.setSelection(boardNumView.length());
                if (TextUtils.isEmpty(usercode)) {
                    Toast.makeText(FlyUploadActivity.this, "请输入员工号", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Only type 0 entries are chosen images; the add, delete and placeholder entries do
                // not count.
                boolean hasImage = false;
                for (ImageModel image : imagesList) {
                    if (image.getItemtype() == 0) {
                        hasImage = true;
                        break;
                    }
                }
                if (!hasImage) {
                    Toast.makeText(FlyUploadActivity.this, "请选择上传图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                String date = flyDateView.getText().toString();
                // This local model shadows the field; the stored record is reached through
                // FlyUploadActivity.this.model.
                FlyModel model = new FlyModel();
                if (FlyUploadActivity.this.model != null) {
                    model.set_id(FlyUploadActivity.this.model.get_id());
                    // If the date, flight number, boarding number or staff code differ from the
                    // stored record (airport is not compared), the record's own image list is
                    // cleared before being copied, so the new model starts with no stored images.
                    if (!(FlyUploadActivity.this.model.getDate().equals(date)
                            && FlyUploadActivity.this.model.getFlyNum().equals(flynum)
                            && FlyUploadActivity.this.model.getLoginNum().equals(loginnum)
                            && FlyUploadActivity.this.model.getUsercode().equals(usercode))) {
                        FlyUploadActivity.this.model.getImages().clear();
                    }
                    model.getImages().addAll(FlyUploadActivity.this.model.getImages());
                }

                model.setDate(date);
                model.setAirport(airport.toUpperCase());
                model.setFlyNum(flynum.toUpperCase());
                model.setLoginNum(loginnum.toUpperCase());
                model.setUsercode(usercode);
                // Status 0 and the current time mark a fresh upload; userid comes from the
                // inherited field.
                model.setStatus(0);
                model.setUploadtime(System.currentTimeMillis());
                model.setUserid(userid);
                // The dialog is shown first so its views exist when the controller starts
                // reporting progress.
                showUploadingDialog();
                // The whole grid list is passed, including add, delete and placeholder entries of
                // types 1 to 3 alongside the type 0 images.
                controller.upload(model, imagesList);
            }

        });
    }

    /**
     * String.matches must match the whole input, so this is true only for letters-only text,
     * including the empty string.
     */
    private boolean isString(String str) {
    	String regEx="^[a-zA-Z]*";
        return str.matches(regEx);
    }
    
    /**
     * True for digits only and also for an empty string, which is why callers test isEmpty as
     * well.
     */
    private boolean isNumber(String maybeNumber) {
    	boolean numericFlag = true;
        Pattern pattern1 = Pattern.compile("[0-9]*");
        Matcher matcher1 = pattern1.matcher(maybeNumber);
        if (!matcher1.matches()) {
        	numericFlag = false;
        }
        return numericFlag;
    }
    
    
    private void initView() {
        // Today's date is the default and is overwritten below when a stored record exists.
        String now = sdf.format(new Date(System.currentTimeMillis()));
        flyDateView = (TextView) this.findViewById(R.id.fly_date_view);
        flyDateView.setText(now);

        flyNumView = (EditText) this.findViewById(R.id.fly_num_view);
        airportView = (EditText) this.findViewById(R.id.airport_view);
        boardNumView = (EditText) this.findViewById(R.id.board_num_view);
        workIdView = (EditText) this.findViewById(R.id.work_id_view);
        workIdView.setText(usercode);

        // A transformation method changes only the shown text, not what getText returns.
        flyNumView.setTransformationMethod(new AllCapTransformationMethod());
        airportView.setTransformationMethod(new AllCapTransformationMethod());
        boardNumView.setTransformationMethod(new AllCapTransformationMethod());

        // The airport saved by onSuccess after the last upload is prefilled, but a stored record's
        // airport replaces it.
        SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.packagename),
                Context.MODE_PRIVATE);
        airportView.setText(settings.getString("mmtf_airport", ""));
        if (model != null) {
            flyDateView.setText(model.getDate());
            flyNumView.setText(model.getFlyNum());
            airportView.setText(model.getAirport());
            boardNumView.setText(model.getLoginNum());
            workIdView.setText(model.getUsercode());
        }
        flyDateView.setOnClickListener(this);
    }

    private void initImageItemView() {

        imageItemView = (MemberGridView) this.findViewById(R.id.image_item_gv);
        // The adapter keeps the same list instance, so mutations of imagesList elsewhere appear
        // after notifyDataSetChanged.
        imageAdapter = new FlyImageAdapter(this, imagesList);
        imageItemView.setAdapter(imageAdapter);
        imageItemView.setOnItemClickListener(new FlyImageItemViewListener());
    }

    class FlyImageItemViewListener implements OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Grid positions index imagesList directly, including tiles and placeholders.
            ImageModel image = imagesList.get(position);
            if (image.getItemtype() == 1) {
                Intent intent = new Intent(FlyUploadActivity.this, PictureFolderActivity.class);
                // The current image paths go to the picker as a JSON array so it starts from the
                // existing selection.
                JSONArray array = new JSONArray();
                for (ImageModel model : imagesList) {
                    if (model.getItemtype() == 0) {
                        array.put(model.getPath());
                    }
                }
                intent.putExtra("paths", array.toString());
                startActivityForResult(intent, SELECT_IMAGE);
            } else if (image.getItemtype() == 2) {
                // Trailing add and delete tiles are stripped from the end, stopping at the first
                // other entry; index 0 is never removed.
                for (int index = imagesList.size() - 1; index > 0; index--) {
                    if (imagesList.get(index).getItemtype() == 1
                            || imagesList.get(index).getItemtype() == 2) {
                        imagesList.remove(index);
                    } else {
                        break;
                    }
                }
                // pad the last grid row with placeholders
                int remainder = imagesList.size() % 4;
                int needAdd = 4 - remainder;
                ImageModel clearImage = new ImageModel();
                clearImage.setItemtype(3);
                for (int index = 0; index < needAdd; index++) {
                    imagesList.add(clearImage);
                }
                isDeleteStatus = true;
                imageAdapter.setDeleteStatus(isDeleteStatus);
                imageAdapter.notifyDataSetChanged();
            } else if (image.getItemtype() == 3) {
                resetImageView();
            } else {
                // Taps on an image outside delete mode do nothing.
                if (isDeleteStatus) {
                    removeImage(position);
                }
            }
        }
    }

    /**
     * Removes the tapped entry, then the loop only checks whether at least one image is left; if
     * none, the grid returns to a single add tile and delete mode ends.
     */
    private void removeImage(int position) {
        imagesList.remove(position);
        int imageCount = 0;
        for (ImageModel image : imagesList) {
            if (image.getItemtype() == 0) {
                imageCount++;
                break;
            }
        }
        if (imageCount == 0) {
            imagesList.clear();
            ImageModel moreImage = new ImageModel();
            moreImage.setItemtype(1);
            imagesList.add(moreImage);
            isDeleteStatus = false;
            imageAdapter.setDeleteStatus(isDeleteStatus);
        }
        imageAdapter.notifyDataSetChanged();
    }

    /**
     * Leaves delete mode: strips trailing placeholders from the end, then appends the add and
     * delete tiles again.
     */
    private void resetImageView() {
        for (int index = imagesList.size() - 1; index > 0; index--) {
            if (imagesList.get(index).getItemtype() == 3) {
                imagesList.remove(index);
            } else {
                break;
            }
        }
        ImageModel moreImage = new ImageModel();
        moreImage.setItemtype(1);
        imagesList.add(moreImage);

        ImageModel deleteImage = new ImageModel();
        deleteImage.setItemtype(2);
        imagesList.add(deleteImage);
        isDeleteStatus = false;
        imageAdapter.setDeleteStatus(isDeleteStatus);
        imageAdapter.notifyDataSetChanged();
    }

    private void showDateDialog() {
        // The picker starts at today, not at the date already in the field.
        final Calendar calendar = Calendar.getInstance();
        View dateView = View.inflate(this, R.layout.fly_date_dialog, null);
        DatePicker picker = (DatePicker) dateView.findViewById(R.id.date_view);

        picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH),
                new OnDateChangedListener() {

                    @Override
                    public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                        // Each change is written to the field at once, so OK only has to close;
                        // Cancel resets the field to today, not to its earlier value.
                        calendar.set(year, monthOfYear, dayOfMonth);
                        String date = sdf.format(new Date(calendar.getTimeInMillis()));
                        flyDateView.setText(date);
                    }
                });

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(dateView);
        builder.setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                String date = sdf.format(new Date(System.currentTimeMillis()));
                flyDateView.setText(date);
            }
        });
        builder.show();
    }

    private void showUploadingDialog() {
        uploadView = View.inflate(this, R.layout.fly_upload_dialog, null);
        progressItem = (TextView) uploadView.findViewById(R.id.progress_text_item);
        imageItem = (ImageView) uploadView.findViewById(R.id.upload_image_item);
        String progress = getResources().getString(R.string.waiting_for_upload);

        progressItem.setText(progress);

        dialog = new Dialog(this, R.style.share_dialog);
        // Not cancelable, so back cannot close it mid-upload; only onSuccess and onFail dismiss
        // it.
        dialog.setCancelable(false);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.addContentView(uploadView, new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT));
        dialog.show();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.fly_date_view) {
            showDateDialog();
        }
    }

    @Override
    protected String getTAG() {
        return TAG;
    }

    @Override
    public void onUploadSuccess() {
        
        
    }

    @Override
    public void onUploadFail() {
       
    }

    @Override
    public void startUpload(String path) {
        // Shows a 120 by 120 thumbnail of the image about to be sent and resets the percentage.
        Bitmap bitmap = FileHelper.readImageFile(path, 120, 120);
        imageItem.setImageBitmap(bitmap);
        progressItem.setText("0%");
        
    }

    @Override
    public void onTransferred(long current, long total) {
        // Integer percent clamped to 100, e.g. 512 of 2048 gives 25%; the text is posted through
        // runOnUiThread so this callback can arrive off the UI thread.
        long progress = current * 100 / total;
        progress = progress > 100 ? 100 : progress;
        final String proto = progress + "%";
        runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                progressItem.setText(proto);
            } 
        });
    }

    @Override
    public void onSuccess() {
        if (dialog != null) {
            dialog.dismiss();
        }
        SharedPreferences preference = getSharedPreferences(getResources().getString(R.string.packagename),
                Context.MODE_PRIVATE);
        Editor editor = preference.edit();
        // The trimmed airport is saved for initView to prefill on the next upload.
        editor.putString("mmtf_airport", airportView.getText().toString().trim());
        editor.commit();
        Toast.makeText(FlyUploadActivity.this, "上传成功", Toast.LENGTH_SHORT).show();
        finish();   
        
    }

    @Override
    public void onFail() {
        if (dialog != null) {
            dialog.dismiss();
        }
        Toast.makeText(FlyUploadActivity.this, "上传失败", Toast.LENGTH_SHORT).show();
        // The activity also finishes on failure, so the entered form is not kept for a retry.
        finish();  
    }

    @Override
    public Object getUiScreen() {
        return this;
    }
}
