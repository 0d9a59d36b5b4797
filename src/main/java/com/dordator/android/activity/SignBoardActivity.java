/*
 * A signature pad. Touch strokes are drawn as short line segments onto an offscreen ARGB bitmap
 * that starts with a stretched watermark and a date stamp in the bottom-right corner, and the
 * ImageView shows that bitmap. The color and width pickers change the shared paint. Saving asks
 * for confirmation, base64-encodes the bitmap into a JSON "myfile" property and sends it to
 * signUrl through SaveSignLogic. On "ok" it returns the server's comma-joined paths as "sign_path"
 * with result code 2. The bitmap is built only once the view has a size, either after a short
 * delay or on the first touch.
 */
package com.dordator.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.dordator.android.Logic.SaveSignLogic;
import com.dordator.android.R;
import com.dordator.android.model.response.ImageUpLoadResult;
import com.dordator.android.model.response.RequestBaseResult;
import com.dordator.android.utility.ImageUtils;
import com.dordator.android.utility.Utils;
import com.dordator.android.view.CustomAlertDialog;
import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

public class SignBoardActivity extends BaseActivity implements View.OnTouchListener{
	/**
	 * Index-aligned with colorNormalBGs, list_color and colors in the order dark, orange, red,
	 * blue, black. The indices in onClick depend on this order.
	 */
	private int[] colorSelectedBGs = { R.drawable.signboard_linedark_selected,
			R.drawable.signboard_lineorange_selected,
			R.drawable.signboard_linered_selected,
			R.drawable.signboard_lineblue_selected,
			R.drawable.signboard_lineblack_selected };
	private int[] colorNormalBGs = { R.drawable.signboard_linedark_normal,
			R.drawable.signboard_lineorange_normal,
			R.drawable.signboard_linered_normal,
			R.drawable.signboard_lineblue_normal,
			R.drawable.signboard_lineblack_normal };
	/**
	 * Index-aligned with list_width and widths, from thinnest to thickest.
	 */
	private int[] widthSelectedBGs = { R.drawable.signboard_linewidth_one,
			R.drawable.signboard_linewidth_two,
			R.drawable.signboard_linewidth_three,
			R.drawable.signboard_linewidth_four };

	private ImageView blueLine;
	private ImageView blackLine;
	private ImageView redLine;
	private ImageView orangeLine;
	private ImageView darkLine;

	private ImageView oneSize;
	private ImageView twoSize;
	private ImageView threeSize;
	private ImageView fourSize;
	private ImageView[] list_color;
	private ImageView[] list_width;

	private ImageView signView;
	/**
	 * A null value means the drawing surface is not built yet; clearCanvas sets it back to null to
	 * start over.
	 */
	private Bitmap baseBitmap;
	private Canvas canvas;
	private Paint paint;
	private int[] colors;
	private String signUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_signboard);
		isNeedLogin=false;
		paint = getPaint();
		setHeadTitle(getString(R.string.signBoar_title));
		setHeadBackBtn();
		initView();
		getIntentData();
		// Defaults are black (index 4) and a 5 px stroke (index 0). These calls must come after
		// initView, which fills the view and color arrays they read.
		setColorClickBG(4);
		setWidthClickBG(0);
		initCanvas();
	}

	private Paint getPaint(){
		Paint paint = new Paint();
		// 设置抗锯齿
		paint.setAntiAlias(true);
		// 设置防抖动
		paint.setDither(true);
		// 结合处为原型
		paint.setStrokeJoin(Paint.Join.ROUND);
		// 线头处
		paint.setStrokeCap(Paint.Cap.ROUND);
		return paint;
	}
	private void initCanvas() {
		// The 300 ms delay gives layout time to assign a size, since Bitmap.createBitmap rejects a
		// width or height of zero.
		signView.postDelayed(new Runnable() {
			@Override
			public void run() {
				int canvasWidth = signView.getWidth();
				int canvasHeight = signView.getHeight();
				drawCanvasBG(canvasWidth, canvasHeight);
			}
		}, 300);
	}

	/**
	 * 初始canvas背景
	 */
	private void drawCanvasBG(int canvasWidth,int canvasHeight) {
		// 1.初始化bitmap
		if (baseBitmap ==  null) {
			baseBitmap = Bitmap.createBitmap(canvasWidth,canvasHeight, Bitmap.Config.ARGB_8888);
			canvas = new Canvas(baseBitmap);
			// When the bitmap already exists, only the date is drawn again, on top of the current
			// strokes.
			drawBackgroud(canvas, canvasWidth,canvasHeight);
		}
		// 2.初始化时间
		Paint paint = getPaint();
		paint.setColor(getResources().getColor(R.color.sign_black));
		// 设置字体大小
		paint.setTextSize(50);
		String date = Utils.getSignDate();
		int bitmapW = baseBitmap.getWidth();
		int bitmapH = baseBitmap.getHeight();
		// Right-aligns the text. With a hypothetical ascent of -46, descent of 12 and leading of
		// 0, y = H - 58 + 46 = H - 12, so the descent ends at the bottom edge.
		float x = bitmapW - getFontlength(paint, date);
		float y = bitmapH - getFontHeight(paint) + getFontLeading(paint);
		canvas.drawText(date, x, y, paint);
		signView.setImageBitmap(baseBitmap);
	}

	/**
	 * 绘制水印
	 * 
	 * @param canvas
	 */
	private void drawBackgroud(Canvas canvas,int canvasWidth,int canvasHeight) {
		Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.signboard_shuiyin, new BitmapFactory.Options());
		// A null source rect with this destination stretches the whole watermark over the canvas.
		canvas.drawBitmap(bgBitmap, null, new Rect(0, 0, canvasWidth,canvasHeight),paint);
	}
	  /**
	   * @param paint
	   *            画笔
	   * @param str
	   *            字符串
	   * @return 返回指定笔和指定字符串的长度
	   */
	  public static float getFontlength(Paint paint, String str) {
	    return paint.measureText(str);
	  }
	  /**
	   * @param paint
	   *            画笔
	   * @return 返回指定笔的文字高度
	   */
	  public static float getFontHeight(Paint paint) {
	    Paint.FontMetrics fm = paint.getFontMetrics();
	    return fm.descent - fm.ascent;
	  }
	  /**
	   * @param paint
	   *            画笔
	   * @return 返回指定笔离文字顶部的基准距离
	   */
	  public static float getFontLeading(Paint paint) {
	    Paint.FontMetrics fm = paint.getFontMetrics();
	    // Distance from the top of the text to its baseline plus leading, used as a baseline
	    // offset.
	    return fm.leading - fm.ascent;
	  }
	private void initView() {
		blueLine = (ImageView) findViewById(R.id.signboard_linecolor_blue);
		blackLine = (ImageView) findViewById(R.id.signboard_linecolor_black);
		redLine = (ImageView) findViewById(R.id.signboard_linecolor_red);
		orangeLine = (ImageView) findViewById(R.id.signboard_linecolor_orange);
		darkLine = (ImageView) findViewById(R.id.signboard_linecolor_dark);

		oneSize = (ImageView) findViewById(R.id.signboard_linewidth_one);
		twoSize = (ImageView) findViewById(R.id.signboard_linewidth_two);
		threeSize = (ImageView) findViewById(R.id.signboard_linewidth_three);
		fourSize = (ImageView) findViewById(R.id.signboard_linewidth_four);

		signView = (ImageView) findViewById(R.id.signboard_signView);
		signView.setOnTouchListener(this);
		list_color = new ImageView[] { darkLine, orangeLine, redLine, blueLine,
				blackLine };
		list_width = new ImageView[] { oneSize, twoSize, threeSize, fourSize };
		colors = new int[] { getResources().getColor(R.color.sign_dark),
				getResources().getColor(R.color.sign_orange),
				getResources().getColor(R.color.sign_red),
				getResources().getColor(R.color.sign_blue),
				getResources().getColor(R.color.sign_black) };
	}

	private void getIntentData() {
		signUrl = getIntent().getStringExtra("signUrl");
	}

	float startX;
	float startY;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only down and move are handled. Each move draws a segment from the last point and makes
		// the current point the new start. Returning true keeps the move events coming.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch that arrives before the delayed setup builds the surface right away.
			if(baseBitmap ==null){
				drawCanvasBG(signView.getWidth(),signView.getHeight());
			}
			startX = event.getX();
			startY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			float stopX = event.getX();
			float stopY = event.getY();
			canvas.drawLine(startX, startY, stopX, stopY, paint);
			startX = event.getX();
			startY = event.getY();
			signView.setImageBitmap(baseBitmap);// 每次绘图，刷新imageview显示
			break;
		}
		return true;
	}


	@Override
	protected void onClick(int id) {
		switch (id) {
		case R.id.signboard_btn_cancel:
			clearCanvas();
			break;
		case R.id.signboard_btn_save:
			showConfirmSave();
			break;
		case R.id.signboard_linecolor_black:
			setColorClickBG(4);
			break;
		case R.id.signboard_linecolor_blue:
			setColorClickBG(3);
			break;
		case R.id.signboard_linecolor_dark:
			setColorClickBG(0);
			break;
		case R.id.signboard_linecolor_orange:
			setColorClickBG(1);
			break;
		case R.id.signboard_linecolor_red:
			setColorClickBG(2);
			break;
		case R.id.signboard_linewidth_four:
			setWidthClickBG(3);
			break;
		case R.id.signboard_linewidth_one:
			setWidthClickBG(0);
			break;
		case R.id.signboard_linewidth_three:
			setWidthClickBG(2);
			break;
		case R.id.signboard_linewidth_two:
			setWidthClickBG(1);
			break;
		}
	}

	/**
	 * Stroke widths in pixels, chosen by setWidthClickBG.
	 */
	private int[] widths = { 5, 10, 15, 20 };

	/**
	 * 设置画笔颜色
	 * 
	 * @param index
	 */
	private void setColorClickBG(int index) {
		// An index outside 0 to 4 marks every swatch normal and leaves the paint color unchanged.
		for (int i = 0; i < list_color.length; i++) {
			if (i == index) {
				list_color[i].setBackgroundResource(colorSelectedBGs[i]);
				paint.setColor(colors[index]);
			} else {
				list_color[i].setBackgroundResource(colorNormalBGs[i]);
			}
		}
	}

	private void setWidthClickBG(int index) {
		// The selected width gets its highlight drawable and the others a transparent background.
		for (int i = 0; i < list_width.length; i++) {
			if (i == index) {
				list_width[i].setBackgroundResource(widthSelectedBGs[i]);
				paint.setStrokeWidth(widths[index]);
			} else {
				list_width[i].setBackgroundResource(R.color.tran);
			}
		}
	}

	protected void saveBitmap() {
		try {
			// Writes a PNG named after the current millisecond to the root of external storage. It
			// then sends a media-mounted broadcast for that directory so the file can be picked up
			// by the media scanner.
			File file = new File(Environment.getExternalStorageDirectory(),
					System.currentTimeMillis() + ".png");
			FileOutputStream out = new FileOutputStream(file);
			baseBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

			Intent it = new Intent();
			it.setAction(Intent.ACTION_MEDIA_MOUNTED);
			it.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
			sendBroadcast(it);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void clearCanvas() {
		// Drops the strokes by rebuilding the surface with a fresh watermark and date.
		baseBitmap = null;
		drawCanvasBG(signView.getWidth(),signView.getHeight());
	}

	private void showConfirmSave() {
		showConfirmDialog(getString(R.string.signBoar_isSend),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Only a which value of 0 starts the upload.
						if (which == 0) {
							saveSign();
						}
					}
				});
	}
	
	private String listToString(List<String> list, char separator) {
	      StringBuilder sb = new StringBuilder();
	      for (int i = 0; i < list.size(); i++) {
	          sb.append(list.get(i)).append(separator);
	      }
	      if (sb.length() == 0) {
	          return "";
	      }
	      // Removes the trailing separator, so ["a","b"] becomes "a,b"; an empty list returns "".
	      return sb.toString().substring(0,sb.toString().length()-1);
	  }

	/**
	 * 保存签字文件
	 */
	private void saveSign() {
		SaveSignLogic l = new SaveSignLogic() {
			@Override
			public void updateUIBySucess(ImageUpLoadResult resp) {
				// A msg other than "ok" does nothing in this callback.
				if(resp.msg.equals("ok")){
					dismissDialog();
					List<String> contents = resp.contents;
					String signPath=listToString(contents, ',');
					Intent it =new Intent();
					it.putExtra("sign_path", signPath);
					// Returns result code 2 rather than RESULT_OK, so callers must check for 2.
					setResult(2,it);
					showConfirmFinishDialog(getString(R.string.text_send_ok));	
				}				
			}

			@Override
			public void updateUIByError(RequestBaseResult resp) {
				dismissDialog();
				dealErrorMsg(resp);
			}
		};
		showWaitDialog(getString(R.string.text_send_loading));
		// The wait dialog is shown before encoding, and the full bitmap, watermark and date
		// included, is sent as base64.
		String base64 = ImageUtils.bitmapToBase64(baseBitmap);
		JsonObject json=new JsonObject();
		json.addProperty("myfile", base64);
		l.save(json.toString(), signUrl);		
	}
	
	protected void dealErrorMsg(RequestBaseResult resp) {
		switch (resp.ecode) {
		// These three codes show the server's emsg in an alert with one OK button whose callbacks
		// do nothing.
		case 110001:
		case 110002:
		case 110003:
			
			showAlertDialog(false, getString(R.string.text_tishi), resp.emsg, new String[] {getString(R.string.text_ok)}, new CustomAlertDialog.DialogButtonClickListener() {
				
				@Override
				public void positiveButtonClick() {

				}

				@Override
				public void neutralButtonClick() {

				}

				@Override
				public void negativeButtonClick() {

				}
			});
			break;
		default:
			// An httpCode of -1 shows msg, 500 shows a local message, and any other code shows
			// emsg as received.
			if (resp.httpCode == -1) {
				resp.emsg = resp.msg;
			} else {
				if (resp.httpCode == 500) {
					resp.emsg = getString(R.string.text_httpCode_500);
				}
			}
			String text = resp.emsg;
			showConfirmDialog(getString(R.string.text_tishi), text);
			break;
		}
	}
}
