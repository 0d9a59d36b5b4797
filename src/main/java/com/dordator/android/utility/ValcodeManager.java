package com.dordator.android.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.widget.ImageView;

import java.util.Random;

/**
 * Draws a picture captcha into an ImageView and keeps the code and its expiry time. build()
 * always hands out the same instance, so the code drawn by into() can be read later with
 * build().getCode().
 */
public class ValcodeManager {

    /**
     * Kind of characters in the code.
     */
    public enum TYPE {
        NUMBER
    }

    /**
     * How long a drawn code stays valid: 5 minutes.
     */
    private static final long EXPIRE_MILLIS = 5 * 60 * 1000L;

    private static final char[] NUMBERS = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9'};

    private static ValcodeManager instance;

    private int backColor = 0xDFDFDF;
    private int codeLength = 4;
    private int fontSize = 40;
    private int lineNumber = 2;
    private int width = 200;
    private int height = 80;
    private int basePaddingLeft = 10;
    private int rangePaddingLeft = 30;
    private int basePaddingTop = 40;
    private int rangePaddingTop = 20;
    private TYPE type = TYPE.NUMBER;

    private String code = "";
    private long expireTime = 0;

    private final Random random = new Random();

    private ValcodeManager() {
    }

    public static synchronized ValcodeManager build() {
        if (instance == null) {
            instance = new ValcodeManager();
        }
        return instance;
    }

    /**
     * Background colour as 0xRRGGBB (drawn opaque).
     */
    public ValcodeManager backColor(int backColor) {
        this.backColor = backColor;
        return this;
    }

    public ValcodeManager codeLength(int codeLength) {
        this.codeLength = codeLength;
        return this;
    }

    /**
     * Text size in pixels.
     */
    public ValcodeManager fontSize(int fontSize) {
        this.fontSize = fontSize;
        return this;
    }

    /**
     * Number of noise lines drawn across the picture.
     */
    public ValcodeManager lineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
        return this;
    }

    /**
     * Picture size in pixels.
     */
    public ValcodeManager size(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * Each character moves right by basePaddingLeft plus a random part below rangePaddingLeft from
     * the previous one, and its baseline sits basePaddingTop plus a random part below
     * rangePaddingTop from the top.
     */
    public ValcodeManager padding(int basePaddingLeft, int rangePaddingLeft, int basePaddingTop, int rangePaddingTop) {
        this.basePaddingLeft = basePaddingLeft;
        this.rangePaddingLeft = rangePaddingLeft;
        this.basePaddingTop = basePaddingTop;
        this.rangePaddingTop = rangePaddingTop;
        return this;
    }

    public ValcodeManager type(TYPE type) {
        this.type = type;
        return this;
    }

    /**
     * Makes a new code, draws it and shows it in imageView. The code is valid for 5 minutes from
     * now.
     */
    public Bitmap into(ImageView imageView) {
        Bitmap bitmap = createBitmap();
        if (imageView != null) {
            imageView.setImageBitmap(bitmap);
        }
        return bitmap;
    }

    /**
     * The code drawn last, "" before the first draw.
     */
    public String getCode() {
        return code;
    }

    /**
     * When the code drawn last stops being valid, in milliseconds since the epoch; 0 before the
     * first draw.
     */
    public long getExpireTimeLong() {
        return expireTime;
    }

    private Bitmap createBitmap() {
        code = createCode();
        expireTime = System.currentTimeMillis() + EXPIRE_MILLIS;

        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(0xFF000000 | backColor);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(fontSize);

        int paddingLeft = 0;
        for (int i = 0; i < code.length(); i++) {
            paint.setColor(randomColor());
            paint.setFakeBoldText(random.nextBoolean());
            paint.setTextSkewX(random.nextInt(11) / 10f * (random.nextBoolean() ? 1 : -1));
            paddingLeft += basePaddingLeft + (rangePaddingLeft > 0 ? random.nextInt(rangePaddingLeft) : 0);
            int paddingTop = basePaddingTop + (rangePaddingTop > 0 ? random.nextInt(rangePaddingTop) : 0);
            canvas.drawText(String.valueOf(code.charAt(i)), paddingLeft, paddingTop, paint);
        }

        paint.setFakeBoldText(false);
        paint.setTextSkewX(0);
        for (int i = 0; i < lineNumber; i++) {
            paint.setColor(randomColor());
            paint.setStrokeWidth(2);
            canvas.drawLine(random.nextInt(width), random.nextInt(height),
                    random.nextInt(width), random.nextInt(height), paint);
        }
        return bitmap;
    }

    private String createCode() {
        StringBuilder sb = new StringBuilder();
        char[] chars = NUMBERS;
        switch (type) {
            case NUMBER:
            default:
                chars = NUMBERS;
                break;
        }
        for (int i = 0; i < codeLength; i++) {
            sb.append(chars[random.nextInt(chars.length)]);
        }
        return sb.toString();
    }

    private int randomColor() {
        int r = random.nextInt(160);
        int g = random.nextInt(160);
        int b = random.nextInt(160);
        return Color.rgb(r, g, b);
    }
}
