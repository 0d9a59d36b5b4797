/*
 * Previews the image whose path arrives in the "image" extra, scaled to two dimension resources,
 * and returns RESULT_OK only when send is tapped. Cancel, or a touch not used by a child view,
 * finishes without setting a result.
 */
package com.mirero.ecloud.im.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.mirero.ecloud.R;
import com.mirero.ecloud.utils.FileHelper;

import java.io.File;

public class ChatImageSendDialog extends Activity {

    private ImageView imagePreview;
    private String imagePath;
    private Bitmap bitmap = null;

    /**
     * Static, yet overwritten from the dimension resources on every onCreate before use.
     */
    private static int mDstWidth;
    private static int mDstHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 	 //去除对话框标题栏
        this.setContentView(R.layout.im_chat_sendimg_dialog);

        imagePreview=(ImageView) this.findViewById(R.id.imagePreview);

        mDstWidth = this.getResources().getDimensionPixelSize(R.dimen.destination_width1);
        mDstHeight = this.getResources().getDimensionPixelSize(R.dimen.destination_height1);

        imagePath=this.getIntent().getStringExtra("image");
        this.showImage();
    }

    /**
     * 显示图片
     */
    private void showImage() {
        if (!TextUtils.isEmpty(imagePath)) {
            // Decodes the file at the target size; if the result is null, the preview is left
            // empty.
            bitmap = FileHelper.readImageFile(new File(imagePath), mDstWidth, mDstHeight);
            if (null != bitmap) {
                imagePreview.setImageBitmap(bitmap);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The bitmap belongs to this activity alone, so it is recycled on teardown.
        if(null != bitmap) {
            bitmap.recycle();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        this.finish();
        return true;
    }

    /**
     * 取消发送
     */
    public void cancel_click(View view){
        this.finish();
    }

    /**
     * 发送图片
     */
    public void send_click(View view) {
        // Only the result code is returned, so the caller must still hold the image path it sent
        // in.
        this.setResult(Activity.RESULT_OK);
        this.finish();
    }

}
