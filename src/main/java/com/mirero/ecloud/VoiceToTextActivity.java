/*
 * Shows the text of one voice message. On creation it looks up text already stored for the message
 * id and shows it; if none is stored, it posts the audio file in a background task, then shows and
 * stores the reply. The isTransfer flag records which of the two paths was taken, and it decides
 * whether a touch closes the screen. The cancel button closes the screen while a conversion runs
 * and is hidden when stored text is shown.
 */
package com.mirero.ecloud;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mirero.ecloud.store.ChatDAO;
import com.mirero.ecloud.utils.RobotRequest;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("deprecation")
public class VoiceToTextActivity extends BaseActivity  {
	public static String ATTACHMENTNAME = "attachmentname";
	public static String FILEPATH = "filepath";
	public static String MSGID = "msgid";
	public static String USERID = "userid";
	private TextView contentTv;
	private ProgressBar ivloadingBar;
	private Button cancel_btn;
	private ChatDAO chatdao;
	private String filepath,userid,msgid;
	private File file;
	private ConvertAsyncTask task;
	private String svntest = "";
	private boolean isTransfer = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voicetotext);
		chatdao =  ChatDAO.getInstance();
		contentTv = (TextView) findViewById(R.id.image_text_tv);
		cancel_btn = (Button) findViewById(R.id.cancel_btn);
		
		ivloadingBar = (ProgressBar) findViewById(R.id.ivloadingBar);
	
		cancel_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			finish();
			}
		});
		
		filepath = getIntent().getStringExtra(FILEPATH);
		userid = getIntent().getStringExtra(USERID);
		msgid = getIntent().getStringExtra(MSGID);
		// new File(null) throws NullPointerException, so the activity can only start with a
		// FILEPATH extra present.
		file = new File(filepath); 
		// The request parameters are built on both paths but are only used when no stored text is
		// found.
		String parmsurl =RobotRequest.CreateVoiceParms(userid,file);
		String savedText =  chatdao.getVoiceText(msgid);
		// Only null means nothing is stored, so a stored empty string is still shown as the
		// result.
		if(savedText!=null){
			contentTv.setText(savedText);
			cancel_btn.setVisibility(View.GONE);
			isTransfer = true;
		}else{
			isTransfer = false;
			cancel_btn.setVisibility(View.VISIBLE);
			ivloadingBar.setVisibility(View.VISIBLE);
			task = new ConvertAsyncTask();
			// Running on THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks
			// instead of waiting in the default serial queue.
			task.executeOnExecutor( AsyncTask.THREAD_POOL_EXECUTOR,new String[]{parmsurl});
		}		

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A touch closes the screen only when stored text was shown at creation; after a fresh
		// conversion isTransfer stays false.
		if(isTransfer)this.finish();
		return super.onTouchEvent(event);
	}

	
	class ConvertAsyncTask extends AsyncTask<String, String, String> {
			@Override
			protected String doInBackground(String... params) {
				// Starts empty, so an IOException returns "", which onPostExecute treats as a
				// failed conversion.
				String text = "";
                   try {
					text = RobotRequest.post(params[0],file,VoiceToTextActivity.this);
					Log.i("ln", "语音转文字返回来的text"+text);
				} catch (IOException e) {
					e.printStackTrace();
				}

				return text;
			}

			@Override
			protected void onPostExecute(String result) {
			 ivloadingBar.setVisibility(View.GONE);
			try{	
				// Null or empty results show the failure text and are not saved. A non-empty
				// result is saved with the current time in milliseconds as its timestamp string,
				// so the next open of the same msgid takes the stored-text path.
				if(result!=null&&result.length()>0){
				 contentTv.setText(result);
				 chatdao.saveVoiceText(msgid, userid, System.currentTimeMillis()+"",result);

				}else{
                 contentTv.setText("转换失败");
				}
				}catch(Exception e){
					e.printStackTrace();
							
				 }
				
			}
	}

	@Override
	protected String getTAG() {
		return null;
	}
}
