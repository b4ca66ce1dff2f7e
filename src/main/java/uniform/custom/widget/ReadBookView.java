/*
 * Draws a fixed-size pill-shaped loading bar: a gradient progress band on the left, a solid end
 * cap on the right, a small book icon whose pages flip in a loop, dots drifting between the
 * progress edge and the book, and an optional time label. startLoading resets state, places the
 * dots and starts two independent loops: a chain of three page animators, each starting the next
 * from its end listener while animating is true, and an endless tick animator that moves the dots.
 * The animators only update shared fields and post a redraw; onDraw reads those fields. All sizes
 * are set in onFinishInflate, so it must run before measuring or drawing.
 */
package uniform.custom.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.LinearInterpolator;

import component.toolkit.utils.SPUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import uniform.custom.R;

/**
 * desc: 书本翻页的加载动画，带进度背景和飘动的圆点
 */
public class ReadBookView extends View {
	/**
	 * Stroke/progress color and fill/end color; startLoading and showIdleState overwrite the
	 * values read from XML.
	 */
	private int mainColor;
	private int endColor;
	/**
	 * One paint shared by every draw step; each step sets its own style, color or shader first,
	 * because the previous step leaves them changed.
	 */
	private Paint paint;
	private Path path;
	/**
	 * Reused for both background shapes, reset at the start of each.
	 */
	private Path clipPath;
	private float density;

	private float bookHalfWidth; // 书本的1/2宽，未经过贝塞尔的状态下
	private float bookHalfHeight;// 书本的1/2高，未经过贝塞尔的状态下
	/**
	 * Radius of the circle swept by a page's top corner in drawPage; at baseAngle it puts the
	 * corner exactly on (bookHalfWidth, -bookHalfHeight).
	 */
	private float bookDiagonal;// 对角线

	/**
	 * Page angles are clamped to [baseAngle, 180 - baseAngle] degrees; at density 1 it is atan(8 /
	 * 11), about 36.03.
	 */
	private float baseAngle; // 书本的斜率-> tan = height / width;
	/**
	 * At density 1: 8 / 3 × cos(36.03°), about 2.16 px, the upward bow of the cover edges.
	 */
	private float curveOffset; // 书本贝塞尔曲线偏差的距离

	float firstAngle; // 第一个动画，当前斜率
	/**
	 * Holds the two clamped page angles of the second stage, not the first.
	 */
	float[] firstAngles = new float[2];
	float secondAngle; // 第二个动画，当前斜率
	float thirdAngle; // 第三个动画，当前斜率
	/**
	 * Six pages spaced 15 degrees apart.
	 */
	float[] thirdAngles = new float[6];// 第三个动画，当前斜率多点

	private ValueAnimator firstAnimator;
	private ValueAnimator secondAnimator;
	private ValueAnimator thirdAnimator;

	/**
	 * Set by each page animator's start listener; while null, no pages are drawn. stopLoading does
	 * not clear it.
	 */
	private AnimType animType;
	/**
	 * The x position where the progress fill ends and the points start. It begins at
	 * viewHeight / 2.
	 */
	private Float progressX;


	/**
	 * Tables picked at random per dot: radius in dp, then horizontal and vertical step in pixels
	 * per tick.
	 */
	private float[] pointRadii;
	private float[] pointSpeeds;
	private float[] pointWobbles;
	private ValueAnimator pointAnimator;
	private int progress;
	/**
	 * Vertical limits of the dot band, equal to the book's top and bottom edges (7 and 23 px at
	 * density 1).
	 */
	private Float topBound;
	private List<BookPoint> points;
	Random random;
	private Float bottomBound;

	/**
	 * Fixed 160 × 30 dp size reported by onMeasure; zero until onFinishInflate runs.
	 */
	private float viewWidth;
	private float viewHeight;
	private String timeText;
	/**
	 * Read from preferences at construction and on every setVisibility; only showIdleState uses
	 * it.
	 */
	private boolean nightMode;
	private Paint textPaint;


	public ReadBookView(Context context) {
		this(context, null);
		// Built in code, not inflated: the sizes and point tables are set up here instead.
		onFinishInflate();
	}

	public ReadBookView(Context context, @Nullable AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ReadBookView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Gradient colors from XML, with defaults when an attribute is absent.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ReadBookView, defStyleAttr, 0);
		mainColor = typedArray.getColor(R.styleable.ReadBookView_gradient_start_color, Color.parseColor("#047DFE"));
		endColor = typedArray.getColor(R.styleable.ReadBookView_gradient_end_color, Color.parseColor("#ffecde"));
		typedArray.recycle();
		density = getResources().getDisplayMetrics().density;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStrokeWidth(density * 1);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		path = new Path();
		clipPath = new Path();

		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setColor(Color.parseColor("#ffffff"));
		textPaint.setTextSize(13 * density);

		nightMode = SPUtils.getInstance("pro_sp_1").getBoolean("read_night_mode");

	}

	@Override
	public void setVisibility(int visibility) {
		super.setVisibility(visibility);
		nightMode = SPUtils.getInstance("pro_sp_1").getBoolean("read_night_mode");
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Ignores the parent's specs and always reports the fixed size, so layout params cannot
		// stretch or shrink the bar.
		setMeasuredDimension((int) viewWidth, (int) viewHeight);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The book is 22 × 16 dp.
		bookHalfWidth = density * 11;
		bookHalfHeight = density * 8;
		bookDiagonal = (float) Math.sqrt(bookHalfWidth * bookHalfWidth + bookHalfHeight * bookHalfHeight);
		baseAngle = (float) (Math.atan(bookHalfHeight / bookHalfWidth) * 180 / Math.PI);
		curveOffset = bookHalfHeight / 3 * (float) Math.cos(baseAngle * Math.PI / 180);
		firstAngle = baseAngle;
		secondAngle = baseAngle;
		thirdAngle = baseAngle;
		pointRadii = new float[]{1f, 1.3f, 1.5f, 1.8f, 2.1f};
		pointSpeeds = new float[]{0.5f, 0.8f, 1f, 1.2f, 1.4f};
		pointWobbles = new float[]{0.1f, 0.2f, 0.3f, 0.4f, 0.5f};
		random = new Random();
		viewWidth = 160 * density;
		viewHeight = 30 * density;
		topBound = viewHeight / 2 - bookHalfHeight;
		bottomBound = viewHeight / 2 + bookHalfHeight;
		progressX = viewHeight / 2;
		// Right limit of the progress band and dots and left limit of the end cap: 160 − 17 − 22 =
		// 121 px at density 1, 2 px left of the book's left edge at 123.
		rightEdge = viewWidth - (17 * density + bookHalfWidth * 2);
	}

	private float rightEdge;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Backgrounds first, then book and pages over them, then dots and text over everything.
		drawEndBackground(canvas);//background
		drawProgressBackground(canvas);

		// save/restore bound the translation made in drawBook, so dots and text are drawn in view
		// coordinates.
		canvas.save();
		drawBook(canvas);//book

		if (animType != null) {
			switch (animType) {
				case ONE:
					drawFirstPage(canvas);
					break;
				case TWO:
					drawSecondPages(canvas);
					break;
				case THREE:
					drawThirdPages(canvas);
					break;
			}
			// Page paths leave the spine side open when stroked, so the spine line is drawn again
			// over the pages.
			paint.setColor(mainColor);
			canvas.drawLine(0, bookHalfHeight, 0, -bookHalfHeight, paint);
		}
		canvas.restore();

		drawPoints(canvas);//points
		drawTime(canvas);
	}

	private void drawEndBackground(Canvas canvas) {
		clipPath.reset();
		// From rightEdge along the top, a half circle of diameter getHeight() at the right end,
		// back along the bottom.
		clipPath.moveTo(rightEdge, 0);
		RectF rectF = new RectF(getWidth() - getHeight(),
				0, getWidth(), getHeight());
		// forceMoveTo false joins the current point to the arc's start with a straight line.
		clipPath.arcTo(rectF, 270, 180, false);
		clipPath.lineTo(rightEdge, getHeight());
		clipPath.close();

		paint.setStyle(Paint.Style.FILL);

		paint.setColor(endColor);
		canvas.drawPath(clipPath, paint);

	}

	private void drawBook(Canvas canvas) {
		// Moves the origin to the book's center; every book and page coordinate below is relative
		// to it.
		canvas.translate(getWidth() - 15 * density - bookHalfWidth, getHeight() / 2);
		path.reset();
		// First pass: a translucent shadow whose edges bow by only curveOffset / 3, drawn under
		// the cover.
		path.moveTo(-bookHalfWidth, -bookHalfHeight);
		path.quadTo(-bookHalfWidth / 2, -bookHalfHeight - curveOffset / 3, 0, -bookHalfHeight);
		path.quadTo(bookHalfWidth / 2, -bookHalfHeight - curveOffset / 3, bookHalfWidth, -bookHalfHeight);
		path.lineTo(bookHalfWidth, bookHalfHeight);
		path.quadTo(bookHalfWidth / 2, bookHalfHeight - curveOffset / 3, 0, bookHalfHeight);
		path.quadTo(-bookHalfWidth / 2, bookHalfHeight - curveOffset / 3, -bookHalfWidth, bookHalfHeight);
		path.close();
		paint.setColor(Color.parseColor("#66000000"));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);

		path.reset();
		// Cover: both long edges bow upward by the full curveOffset; filled, then outlined, with
		// the spine down the middle.
		path.moveTo(-bookHalfWidth, -bookHalfHeight);
		path.quadTo(-bookHalfWidth / 2, -bookHalfHeight - curveOffset, 0, -bookHalfHeight);
		path.quadTo(bookHalfWidth / 2, -bookHalfHeight - curveOffset, bookHalfWidth, -bookHalfHeight);
		path.lineTo(bookHalfWidth, bookHalfHeight);
		path.quadTo(bookHalfWidth / 2, bookHalfHeight - curveOffset, 0, bookHalfHeight);
		path.quadTo(-bookHalfWidth / 2, bookHalfHeight - curveOffset, -bookHalfWidth, bookHalfHeight);
		path.close();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(endColor);
		canvas.drawPath(path, paint);

		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(mainColor);
		canvas.drawPath(path, paint);
		canvas.drawLine(0, bookHalfHeight, 0, -bookHalfHeight, paint);
	}

	private float curveX;
	private float curveY;

	//一个模块
	private void drawFirstPage(Canvas canvas) {
		float auAngle = firstAngle;
		drawPage(canvas, auAngle);
	}

	//多个模块
	private void drawSecondPages(Canvas canvas) {
		//首先判断每个夹角是否符合要求（大于180 - baseAngle时固定为180 - baseAngle，小于baseAngle时固定为baseAngle）
		int breakIndex = 0;
		// The second page trails the first by 90 − baseAngle degrees; clamping keeps waiting pages
		// flat on the right and finished pages flat on the left.
		for (int i = 0; i < firstAngles.length; i++) {
			float offset = 90 - baseAngle;
			float angle = secondAngle - i * offset;
			if (angle > 180 - baseAngle) {
				angle = 180 - baseAngle;
			}
			if (angle < baseAngle) {
				angle = baseAngle;
			}
			firstAngles[i] = angle;
		}
		// Pages past vertical (over 90) are drawn in index order, the rest from the flattest up to
		// the most upright, so on each side the page nearer vertical lands on top.
		for (int i = 0; i < firstAngles.length; i++) {
			float auAngle = firstAngles[i];
			if (auAngle <= 90) {
				//绘制完紧跟着需要绘制一个下面的。
				breakIndex = i;
				break;
			} else {
				breakIndex = -1;
				drawPage(canvas, auAngle);
			}
		}
		// breakIndex ends at -1 only when every page is past vertical; if the first page is
		// already at or under 90 it stays 0 and all pages are drawn in reverse.
		if (breakIndex != -1) {
			for (int i = firstAngles.length - 1; i >= breakIndex; i--) {
				float auAngle = firstAngles[i];
				drawPage(canvas, auAngle);
			}
		}
	}

	private void drawThirdPages(Canvas canvas) {
		//首先判断每个夹角是否符合要求（大于180 - baseAngle时固定为180 - baseAngle，小于baseAngle时固定为baseAngle）
		int breakIndex = 0;
		for (int i = 0; i < thirdAngles.length; i++) {
			int offset = 15;
			float angle = thirdAngle - i * offset;
			if (angle > 180 - baseAngle) {
				angle = 180 - baseAngle;
			}
			if (angle < baseAngle) {
				angle = baseAngle;
			}
			thirdAngles[i] = angle;
		}
		// E.g. thirdAngle 120 gives 120, 105, 90, 75, 60, 45: 120 and 105 are drawn, the loop
		// breaks at index 2, then 45, 60, 75 and 90 follow.
		for (int i = 0; i < thirdAngles.length; i++) {
			float auAngle = thirdAngles[i];
			if (auAngle <= 90) {
				//绘制完紧跟着需要绘制一个下面的。
				breakIndex = i;
				break;
			} else {
				breakIndex = -1;
				drawPage(canvas, auAngle);
			}
		}
		if (breakIndex != -1) {
			for (int i = thirdAngles.length - 1; i >= breakIndex; i--) {
				float auAngle = thirdAngles[i];
				drawPage(canvas, auAngle);
			}
		}
	}

	private void drawPage(Canvas canvas, float angle) {
		// At baseAngle the corner is (bookHalfWidth, -bookHalfHeight), at 90 straight above at
		// -bookDiagonal, at 180 − baseAngle mirrored to the left.
		curveX = (float) (bookDiagonal * Math.cos(angle * Math.PI / 180));
		curveY = (float) (bookDiagonal * Math.sin(angle * Math.PI / 180));

		path.reset();
		path.moveTo(0, -bookHalfHeight);
		float controlX = curveX / 2;
		// Control point halfway along, raised by bookHalfHeight / 3 × |cos|: largest when the page
		// lies flat, zero when upright.
		float controlY = (-curveY + bookHalfHeight) / 2 - bookHalfHeight - bookHalfHeight / 3 * (float) Math.abs(Math.cos(angle * Math.PI / 180));
		path.quadTo(controlX, controlY, curveX, -curveY);
		// The bottom edge is the top edge moved down by the full book height, so the page keeps
		// its height at every angle; the unclosed path is filled as if closed along the spine.
		path.lineTo(curveX, -curveY + bookHalfHeight * 2);
		path.quadTo(controlX, controlY + bookHalfHeight * 2, 0, bookHalfHeight);

		paint.setColor(endColor);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);

		paint.setColor(mainColor);
		paint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, paint);
	}


	private void drawProgressBackground(Canvas canvas) {
		//清空
		clipPath.reset();
		clipPath.moveTo(rightEdge, getHeight());

		clipPath.lineTo(0, getHeight());

		RectF rectF = new RectF(0, 0, getHeight(), getHeight());
		// Left half circle from the bottom (90) round to the top; forceMoveTo false adds the line
		// from (0, height) to the arc's start.
		clipPath.arcTo(rectF, 90, 180, false);

		clipPath.lineTo(getHeight() / 2, 0);

		clipPath.lineTo(rightEdge, 0);
		clipPath.close();

		// With a shader set, its colors replace this RGB; only the paint's alpha still applies.
		paint.setColor(Color.BLUE);
		paint.setStyle(Paint.Style.FILL);
		// Spans x 0 to the same x as rightEdge at the measured width: solid mainColor up to the
		// progress fraction (at most 0.4), then fading to endColor. E.g. progress 25 at density 1:
		// solid to 0.25 × 121, about 30 px.
		LinearGradient linearGradient = new LinearGradient(0, getHeight() / 2, getWidth() - (17 * density + bookHalfWidth * 2), getHeight() / 2,
				new int[]{mainColor, mainColor, endColor},
				new float[]{0, (progress / 100f > 0.4f) ? 0.4f : progress / 100f, 1},
				Shader.TileMode.CLAMP
		);
		paint.setShader(linearGradient);
		canvas.drawPath(clipPath, paint);
		// Cleared so later fills use plain colors.
		paint.setShader(null);
	}

	private void drawPoints(Canvas canvas) {
		if (points != null) {
			// Draws nothing unless initPoints has built all 20 dots.
			if (points.size() != 20) {
				return;
			}
			paint.setColor(mainColor);
			paint.setStyle(Paint.Style.FILL);
			for (int i = 0; i < points.size(); i++) {
				BookPoint bookPoint = points.get(i);
				// Dots beyond their travel limit stay hidden: forward ones still behind the
				// progress edge, reverse ones still past the right limit. The 5 and the radius
				// here are raw pixels, while the circle's radius is scaled by density.
				if (reverse) {
					if (bookPoint.x > rightEdge - bookPoint.radius - 5) {
						//超过当前限制，不绘制
						continue;
					}
				} else {
					if (bookPoint.x < this.progressX + bookPoint.radius + 5) {
						continue;
					}
				}
				canvas.drawCircle(bookPoint.x, bookPoint.y, bookPoint.radius * density, paint);
			}
		}
	}

	private void drawTime(Canvas canvas) {
		if (!TextUtils.isEmpty(timeText)) {
			Rect rect = new Rect();
			textPaint.getTextBounds(timeText, 0, timeText.length(), rect);
			// x starts after the left rounded end; the baseline sits half the text height below
			// center, e.g. 15 + 10 / 2 = 20 px for 10 px tall text at density 1.
			canvas.drawText(timeText, viewHeight / 2, viewHeight / 2 + rect.height() / 2, textPaint);
		}
	}

	private void startFirstAnimator() {
		if (firstAnimator == null) {
			// One page from flat right to flat left in 1000 ms, speeding up.
			firstAnimator = ValueAnimator.ofFloat(baseAngle, 180 - baseAngle).setDuration(1000);
			firstAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// stopLoading clears animating before calling end(), which fires this
					// listener, so the chain halts instead of starting the next stage.
					if (animating) {
						startSecondAnimator();
					}
				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					animType = AnimType.ONE;
				}
			});
			firstAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					firstAngle = (float) animation.getAnimatedValue();
					postInvalidate();
				}
			});
			firstAnimator.setInterpolator(new AccelerateInterpolator());
		}
		firstAnimator.start();
	}

	private void startSecondAnimator() {
		if (secondAnimator == null) {
			// Ends at 270 − 2 × baseAngle so the trailing page, 90 − baseAngle behind, also
			// reaches 180 − baseAngle; with baseAngle 36.03 the end is about 197.9.
			secondAnimator = ValueAnimator.ofFloat(baseAngle, 180 - baseAngle + (90 - baseAngle)).setDuration(1500);
			secondAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					if (animating) {
						startThirdAnimator();
					}
				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					animType = AnimType.TWO;
				}
			});
			secondAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					secondAngle = (float) animation.getAnimatedValue();
					postInvalidate();
				}
			});
			secondAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		}
		secondAnimator.start();
	}

	private void startThirdAnimator() {
		if (thirdAnimator == null) {
			// The end value 180 − baseAngle + 89 carries the last page, 75 degrees behind, past
			// its clamp; duration 6 × 150 + 999 = 1899 ms.
			thirdAnimator = ValueAnimator.ofFloat(baseAngle, 180 - baseAngle
					+ thirdAngles.length * 15 - 1).setDuration(
					thirdAngles.length * 150 + 1000 - 1);
			thirdAnimator.addListener(new AnimatorListenerAdapter() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					if (animating) {
						// Loops back to the first stage.
						startFirstAnimator();
					}
				}

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					animType = AnimType.THREE;
				}
			});
			thirdAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					thirdAngle = (float) animation.getAnimatedValue();
					postInvalidate();
				}
			});
			thirdAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
		}
		thirdAnimator.start();
	}

	private void startPointAnimator() {
		if (pointAnimator == null) {
			// Runs 0..10 every 160 ms forever, about 16 ms per value; each change of value moves
			// every dot one step, so dot speed is set per tick.
			pointAnimator = ValueAnimator.ofInt(0, 10).setDuration(1600 / 10);
			pointAnimator.setInterpolator(new LinearInterpolator());
			pointAnimator.setRepeatCount(ValueAnimator.INFINITE);
			pointAnimator.setRepeatMode(ValueAnimator.RESTART);

			pointAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					int value = (int) animation.getAnimatedValue();
					// lastPointStep keeps the last seen value. Its initial -1 makes the first update
					// always step.
					if (lastPointStep != value) {
						lastPointStep = value;
						for (BookPoint point : points) {
							if (reverse) {
								// A dot clamped at the progress limit on the last tick respawns at
								// the right limit with new radius, y and speeds; the exact float
								// match holds because the clamp below assigns the same expression.
								if (point.x == progressX + point.radius + 5) {
									int radiusIndex = random.nextInt(pointRadii.length);
									float radius = pointRadii[radiusIndex];
									point.radius = radius;
									point.x = rightEdge - radius - 5;

									float minY = topBound + radius;
									float maxY = bottomBound - radius;
									// Random y across the band, then pulled inward by the radius
									// so the dot stays inside.
									float newY = random.nextFloat() * (bottomBound - topBound) + topBound;
									if (newY < minY) {
										newY = minY;
									} else if (newY > maxY) {
										newY = maxY;
									}
									point.y = newY;

									int speedXIndex = random.nextInt(pointSpeeds.length);
									float speedX = pointSpeeds[speedXIndex];
									point.speedX = speedX;

									int speedYIndex = random.nextInt(pointWobbles.length);
									float speedY = pointWobbles[speedYIndex];
									point.speedY = speedY;
								} else {
									// Moves left and stops at the progress limit, where the next
									// tick respawns it.
									point.x -= point.speedX;//x
									if (point.x < progressX + point.radius + 5) {
										point.x = progressX + point.radius + 5;
									}
								}
							} else {
								// Forward mirror: a dot stopped at the right limit respawns just
								// past the progress edge, where drawPoints first shows it.
								if (point.x == rightEdge - point.radius - 5) {
									int radiusIndex = random.nextInt(pointRadii.length);
									float radius = pointRadii[radiusIndex];
									point.radius = radius;
									point.x = progressX + radius + 5;

									float minY = topBound + radius;
									float maxY = bottomBound - radius;
									float newY = random.nextFloat() * (bottomBound - topBound) + topBound;
									if (newY < minY) {
										newY = minY;
									} else if (newY > maxY) {
										newY = maxY;
									}
									point.y = newY;

									int speedXIndex = random.nextInt(pointSpeeds.length);
									float speedX = pointSpeeds[speedXIndex];
									point.speedX = speedX;

									int speedYIndex = random.nextInt(pointWobbles.length);
									float speedY = pointWobbles[speedYIndex];
									point.speedY = speedY;
								} else {
									point.x += point.speedX;//x
									if (point.x > rightEdge - point.radius - 5) {
										point.x = rightEdge - point.radius - 5;
									}
								}
							}

							// Vertical wobble, also applied right after a respawn; crossing a
							// bound flips the direction and snaps y back inside by the radius.
							if (point.movingDown) {
								point.y += point.speedY;//y
							} else {
								point.y -= point.speedY;//y
							}
							if (point.y < topBound) {
								//改变方向
								point.movingDown = !point.movingDown;
								point.y = topBound + point.radius;
							}
							if (point.y > bottomBound) {
								//改变方向
								point.movingDown = !point.movingDown;
								point.y = bottomBound - point.radius;
							}
						}
						// One redraw per tick, after all dots have moved.
						postInvalidate();
					}
				}
			});
		}
		pointAnimator.start();
	}

	/**
	 * Builds 20 points. Forward, x lies in [0, progressX + radius + 5), behind the edge and hidden
	 * at first. Reverse, x lies past the right limit, up to viewWidth, the measured width.
	 */
	private void initPoints() {
		if (points == null) {
			points = new ArrayList<>();
		} else {
			points.clear();
		}
		for (int i = 0; i < 20; i++) {
			int radiusIndex = random.nextInt(pointRadii.length);
			float radius = pointRadii[radiusIndex];
			float minX;
			float maxX;
			if (reverse) {
				minX = rightEdge - radius - 5;
				// x ranges from rightEdge − r − 5 up to viewWidth − 2r − 10.
				maxX = random.nextFloat() * (viewWidth - rightEdge - radius - 5) + minX;
			} else {
				minX = progressX + radius + 5;
				// x in [0, minX), so every dot starts hidden.
				maxX = random.nextFloat() * minX;
			}
			float minY = topBound + radius;
			float maxY = bottomBound - radius;
			float newY = random.nextFloat() * (bottomBound - topBound) + topBound;
			if (newY < minY) {
				newY = minY;
			} else if (newY > maxY) {
				newY = maxY;
			}
			int speedXIndex = random.nextInt(pointSpeeds.length);
			float speedX = pointSpeeds[speedXIndex];
			int speedYIndex = random.nextInt(pointWobbles.length);
			float speedY = pointWobbles[speedYIndex];
			float nextFloat = random.nextFloat();
			// Initial vertical direction is chosen 50/50.
			points.add(new BookPoint(maxX, newY, speedX, speedY, nextFloat < 0.5f, radius));
		}
	}

	public boolean isReverse() {
		return reverse;
	}

	public void startLoading(boolean reverse) {
		// Stopping first drops the old animators and listeners and resets the angles before the
		// new run.
		stopLoading();
		this.animating = true;
		// Must be set before initPoints, which places dots by direction.
		this.reverse = reverse;
		if (reverse) {
			// Colors per direction replace the XML and idle colors.
			mainColor = Color.parseColor("#047DFE");
			endColor = Color.parseColor("#E8EEF4");
		} else {
			mainColor = Color.parseColor("#ff4545");
			endColor = Color.parseColor("#ffecde");
		}
		initPoints();
		startFirstAnimator();
		startPointAnimator();
		// The override also re-reads the night-mode flag.
		setVisibility(VISIBLE);
	}

	private boolean animating = false;

	public void setProgress(int progress) {
		this.progress = progress;
		//最大只会到达40%
		if (this.progress > 40) {
			this.progress = 40;
		}///max 0.4
		// Maps 0..40 onto the band from viewHeight / 2 toward rightEdge; e.g. 40 at density 1: 15
		// + (121 − 15) / 100 × 40 = 57.4 px.
		progressX = viewHeight / 2 + (rightEdge - viewHeight / 2) / 100 * this.progress;
		postInvalidate();
	}

	public void setMainColor(int mainColor) {
		// No redraw here; the color shows at the next invalidate.
		this.mainColor = mainColor;
	}

	public void setTime(String timeText) {
		this.timeText = timeText;
		postInvalidate();
	}

	public void stopLoading() {
		// Cleared first so the end() calls below, which fire the end listeners, do not start
		// another stage.
		animating = false;
		if (pointAnimator != null) {
			if (pointAnimator.isRunning()) {
				pointAnimator.setRepeatCount(0);
				pointAnimator.end();
			}
			// Nulled so the start methods build a new animator with fresh listeners.
			pointAnimator = null;
		}
		if (firstAnimator != null) {
			if (firstAnimator.isRunning()) {
				firstAnimator.end();
			}
			firstAnimator = null;
		}
		if (secondAnimator != null) {
			if (secondAnimator.isRunning()) {
				secondAnimator.end();
			}
			secondAnimator = null;
		}
		if (thirdAnimator != null) {
			if (thirdAnimator.isRunning()) {
				thirdAnimator.end();
			}
			thirdAnimator = null;
		}
		// Pages return flat; animType is kept, so onDraw still draws that stage's pages lying at
		// baseAngle.
		firstAngle = baseAngle;
		secondAngle = baseAngle;
		thirdAngle = baseAngle;
	}

	public void showIdleState() {
		// Grey idle colors, dimmer in night mode; the next startLoading replaces them.
		if (nightMode) {
			mainColor = Color.parseColor("#33C3C3C3");
			endColor = Color.parseColor("#55EDEDED");
			textPaint.setColor(Color.parseColor("#555555"));
		} else {
			textPaint.setColor(Color.parseColor("#ffffff"));
			mainColor = Color.parseColor("#C3C3C3");
			endColor = Color.parseColor("#EDEDED");
		}
		stopLoading();
		postInvalidate();
	}

	/**
	 * Caller form of {@link #startLoading(boolean)}.
	 */
	public void startAnimation(boolean reverse) {
		startLoading(reverse);
	}

	/**
	 * Caller form of {@link #stopLoading()}.
	 */
	public void stopAnimations() {
		stopLoading();
	}

	/**
	 * Caller form of {@link #showIdleState()}.
	 */
	public void applyTheme() {
		showIdleState();
	}

	public enum AnimType {ONE, TWO, THREE;}

	/**
	 * Dot state changed in place by the tick listener: position in pixels, steps per tick,
	 * vertical direction, radius in dp.
	 */
	public class BookPoint {
		public float x;
		public float y;
		public float speedX;
		public float speedY;
		public boolean movingDown;
		public float radius;

		//x y xSpeed ySpeed 是否向下移动 半径
		public BookPoint(float x, float y, float speedX, float speedY, boolean movingDown, float radius) {
			this.x = x;
			this.y = y;
			this.speedX = speedX;
			this.speedY = speedY;
			this.movingDown = movingDown;
			this.radius = radius;
		}
	}

	private boolean reverse = false;
	private int lastPointStep = -1;

	@Override
	protected void onDetachedFromWindow() {
		// Stops the animators so they no longer post redraws for a detached view.
		stopLoading();

		super.onDetachedFromWindow();
	}
}
