package com.velnetix.yuai.ui.view.pbombview.factory;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 爆炸粒子: 把控件截图切成小块, 每块取一个颜色, 向四周飞散并淡出
 */
public class ExplodeParticleFactory {

	private static final int PART_SIZE = 16;
	private final Random random = new Random();

	public List<Particle> generateParticles(Bitmap bitmap, Rect bound) {
		List<Particle> particles = new ArrayList<Particle>();
		int columns = Math.max(1, bound.width() / PART_SIZE);
		int rows = Math.max(1, bound.height() / PART_SIZE);
		for (int row = 0; row < rows; row++) {
			for (int column = 0; column < columns; column++) {
				int x = column * bitmap.getWidth() / columns;
				int y = row * bitmap.getHeight() / rows;
				float cx = bound.left + column * PART_SIZE + PART_SIZE / 2f;
				float cy = bound.top + row * PART_SIZE + PART_SIZE / 2f;
				particles.add(new Particle(bitmap.getPixel(x, y), cx, cy,
						(cx - bound.exactCenterX()) * (1 + random.nextFloat()),
						(cy - bound.exactCenterY()) * (1 + random.nextFloat()) - bound.height() / 2f));
			}
		}
		return particles;
	}

	public static class Particle {
		private final int color;
		private final float startX;
		private final float startY;
		private final float moveX;
		private final float moveY;

		Particle(int color, float startX, float startY, float moveX, float moveY) {
			this.color = color;
			this.startX = startX;
			this.startY = startY;
			this.moveX = moveX;
			this.moveY = moveY;
		}

		/** 按动画进度(0-1)画出这一块 */
		public void draw(Canvas canvas, Paint paint, float fraction) {
			paint.setColor(color);
			paint.setAlpha((int) (Color.alpha(color) * (1 - fraction)));
			float radius = PART_SIZE / 2f * (1 - fraction / 2);
			canvas.drawCircle(startX + moveX * fraction, startY + moveY * fraction + 2 * PART_SIZE * 16 * fraction * fraction,
					radius, paint);
		}
	}
}
