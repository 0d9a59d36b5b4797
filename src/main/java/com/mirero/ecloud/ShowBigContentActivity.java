/*
 * Shows a long message full screen. The text passes through EmoticonRegexp.findEmoticon and is
 * then rendered with Html.fromHtml, which asks imageGetter for a drawable for each image source. A
 * tap on the text, or any touch the activity receives, closes the screen.
 */
package com.mirero.ecloud;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.mirero.ecloud.model.ConstantModel;
import com.mirero.ecloud.utils.EmoticonRegexp;

/**
 * @desc  显示大文字内容
 *
 */
public class ShowBigContentActivity extends BaseActivity{
	
	private String content;
	private TextView contentTv;
	
	/**
	 * Looks up each image source name in ConstantModel.name_face_mapping; names with no entry get
	 * null, while matches get their drawable resource.
	 */
	private Html.ImageGetter imageGetter = new Html.ImageGetter() {
        public Drawable getDrawable(String source) {
            Drawable drawable = null;
                if (ConstantModel.name_face_mapping.containsKey(source)) {
                    int resId = ConstantModel.name_face_mapping.get(source);
                    drawable = getResources().getDrawable(resId);
                    // 设置图片边界，比实际尺寸略小
                    
                    int width = drawable.getIntrinsicWidth();
                    int height=drawable.getIntrinsicHeight();
                    
                    // Shrinks the bounds by 10 pixels in each direction, so a 48×48 emoticon draws
                    // at 38×38.
                    drawable.setBounds(0, 0, width -10, height-10);
                }
            return drawable;
        }
    };	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showbigcontent);
		
		content=getIntent().getStringExtra("content");
		contentTv=(TextView) findViewById(R.id.image_text_tv);
		
		content = EmoticonRegexp.findEmoticon(content);
		
		contentTv.setText(Html.fromHtml(content, imageGetter, null));
		
		contentTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShowBigContentActivity.this.finish();
			}
		});
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Any touch that reaches the activity closes it, so the view needs no close button.
		this.finish();
		return super.onTouchEvent(event);
	}

	@Override
	protected String getTAG() {
		// No tag is supplied to BaseActivity for this screen.
		return null;
	}
	

}
