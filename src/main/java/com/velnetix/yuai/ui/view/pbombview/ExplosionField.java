package com.velnetix.yuai.ui.view.pbombview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.velnetix.yuai.ui.view.pbombview.factory.ExplodeParticleFactory;
import com.velnetix.yuai.ui.view.pbombview.factory.ExplodeParticleFactory.Particle;

import java.util.ArrayList;
import java.util.List;

/**
 * 覆盖整个窗口的粒子爆炸层: explode(view) 截取控件图像, 隐藏控件, 再播放爆炸动画
 */
public class ExplosionField extends View {

	private static final long DURATION = 1000;

	private final ExplodeParticleFactory factory;
	private final List<List<Particle>> explosions = new ArrayList<List<Particle>>();
	private final List<ValueAnimator> animators = new ArrayList<ValueAnimator>();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ExplosionField(Context context, ExplodeParticleFactory factory) {
		super(context);
		this.factory = factory;
		ViewGroup root = (ViewGroup) ((Activity) context).findViewById(Window.ID_ANDROID_CONTENT);
		root.addView(this, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void explode(View view) {
		Rect bound = new Rect();
		view.getGlobalVisibleRect(bound);
		int[] location = new int[2];
		getLocationOnScreen(location);
		bound.offset(-location[0], -location[1]);
		if (view.getWidth() > 0 && view.getHeight() > 0) {
			Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
			view.draw(new Canvas(bitmap));
			start(factory.generateParticles(bitmap, bound));
			bitmap.recycle();
		}
		view.setVisibility(View.GONE);
	}

	private void start(final List<Particle> particles) {
		final ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f).setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			public void onAnimationUpdate(ValueAnimator animation) {
				invalidate();
			}
		});
		animator.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				explosions.remove(particles);
				animators.remove(animator);
				invalidate();
			}
		});
		explosions.add(particles);
		animators.add(animator);
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (int i = 0; i < explosions.size(); i++) {
			float fraction = animators.get(i).getAnimatedFraction();
			for (Particle particle : explosions.get(i)) {
				particle.draw(canvas, paint, fraction);
			}
		}
	}
}
