/*
 * Draws a picture code: a 120 by 45 light grey bitmap with 4 random characters in random dark
 * colours and 4 random lines over them. One shared instance holds the Random. createBitmap returns
 * only the bitmap; the characters drawn are not kept.
 */
package com.telnenix.yzweike.utils;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * 图片验证码：画出随机的4位字符（带干扰线）
 */
public class IdentifyCode {

	/**
	 * The set leaves out 0, 1, I, O, i, l and o.
	 */
	private static final char[] CHARS = "23456789ABCDEFGHJKLMNPQRSTUVWXYZabcdefghjkmnpqrstuvwxyz".toCharArray();
	private static final int CODE_LENGTH = 4;
	private static final int LINE_COUNT = 4;
	private static final int WIDTH = 120;
	private static final int HEIGHT = 45;
	private static final int FONT_SIZE = 30;

	private static IdentifyCode instance;

	private final Random random = new Random();

	public static synchronized IdentifyCode getInstance() {
		if (instance == null) {
			instance = new IdentifyCode();
		}
		return instance;
	}

	/**
	 * 生成新的验证码图片
	 */
	public Bitmap createBitmap() {
		Bitmap bitmap = Bitmap.createBitmap(WIDTH, HEIGHT, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(Color.rgb(238, 238, 238));

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setTextSize(FONT_SIZE);
		paint.setFakeBoldText(true);
		// 120 / 5 gives 24-pixel steps: character i starts at 12 + i * 24 plus 0 to 11, so the
		// fourth one lands between 84 and 95.
		int step = WIDTH / (CODE_LENGTH + 1);
		for (int i = 0; i < CODE_LENGTH; i++) {
			paint.setColor(randomColor());
			String c = String.valueOf(CHARS[random.nextInt(CHARS.length)]);
			int x = step / 2 + i * step + random.nextInt(step / 2);
			// Baseline between 30 and 44, so the 30-pixel text stays inside the 45-pixel height.
			int y = FONT_SIZE + random.nextInt(HEIGHT - FONT_SIZE);
			canvas.drawText(c, x, y, paint);
		}

		// 干扰线
		paint.setStrokeWidth(2);
		for (int i = 0; i < LINE_COUNT; i++) {
			paint.setColor(randomColor());
			canvas.drawLine(random.nextInt(WIDTH), random.nextInt(HEIGHT),
					random.nextInt(WIDTH), random.nextInt(HEIGHT), paint);
		}
		return bitmap;
	}

	private int randomColor() {
		// Each channel stays below 160, darker than the 238 background so characters and lines
		// stay visible.
		return Color.rgb(random.nextInt(160), random.nextInt(160), random.nextInt(160));
	}
}
