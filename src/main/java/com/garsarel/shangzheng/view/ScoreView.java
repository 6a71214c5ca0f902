/*
 * Draws a radar-style score chart: concentric rings, one spoke per score, a hub, a filled polygon
 * whose vertices sit at each score's share of the radius, and a colored badge per spoke showing
 * the score and a name. reset derives the center and radius from the view size. It runs on every
 * size change and after setScores. onDraw runs the drawing steps in a fixed order so later shapes
 * cover earlier ones. All steps share linePaint, and each step that changes its color, style or
 * width restores it through resetPaint.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.garsarel.shangzheng.common.Common;
import com.garsarel.shangzheng.utils.DensityUtil;

public class ScoreView extends View {

  // 整体的角数
  private int angleCount = 5;
  // 层级数
  private int hierarchyCount = 3;
  // 网格线颜色
  private int lineColor = 0xffe1e1e1;
  // 画图的最大评分
  private int maxScore = 100;
  // 评分
  private int[] scores = new int[5];
  // 区域的颜色
  private int scoreColor = 0x603ed900;

  private int scoreBgColor = 0xffffffff;


  // 标画中点
  private float centerX;
  private float centerY;
  // 整体半径
  private float radius;

  // 画笔
  private Paint linePaint;
  /**
   * Center alignment makes the x passed to drawText the middle of the text, which the badge code
   * relies on.
   */
  private Paint textPaint;
  private Path path;
  private Paint scorePaint;
  private Paint scoreBg;

  /**
   * One color per badge index 0 to 4, read by drawScoreCircle2.
   */
  private int[] scoresColor = new int[]{
      0xFFF5A623,
      0xFF50E3C2,
      0xFFEC555D,
      0xFF4A90E2,
      0xFF7ED321};
  /**
   * How far past the outer ring each badge center sits, along its spoke.
   */
  int CircleDis = DensityUtil.dip2px(6);

  /**
   * Height of each name box, also used per character to estimate the box width.
   */
  int mChapterNameH = DensityUtil.sp2px(16);


  public ScoreView(Context context) {
    super(context);
    init(context, null);
  }

  public ScoreView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context, attrs);
  }

  public ScoreView(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context, attrs);
  }

  /**
   * 根据属性初始化值
   */
  private void init(Context mContext, AttributeSet attrs) {
    if (attrs != null) {
      parseAttrs(mContext, attrs);
    }

    // 基本画笔
    linePaint = new Paint();
    linePaint.setColor(lineColor);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setAntiAlias(true); // 抗锯齿
    linePaint.setStrokeWidth(2);

    linePaint.setTextSize(DensityUtil.sp2px(16));

    textPaint = new Paint();
    textPaint.setColor(lineColor);
    textPaint.setStyle(Paint.Style.STROKE);
    textPaint.setAntiAlias(true); // 抗锯齿
    textPaint.setTextSize(DensityUtil.sp2px(16));
    textPaint.setTextAlign(Paint.Align.CENTER);
    // 分数区域的画笔
    scorePaint = new Paint();
    scorePaint.setColor(scoreColor);
    scorePaint.setStyle(Paint.Style.FILL_AND_STROKE);
    scorePaint.setAntiAlias(true);

    // 分数背景的画笔
    scoreBg = new Paint();
    scoreBg.setColor(scoreBgColor);
    scoreBg.setStyle(Paint.Style.FILL_AND_STROKE);
    scoreBg.setAntiAlias(true);


    // 路径
    path = new Path();

  }

  private void parseAttrs(Context mContext, AttributeSet attrs) {
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    // The geometry depends on the final size, so it is recomputed here rather than in the
    // constructor.
    reset();
  }

  /**
   * 重设中心值和半径
   */
  private void reset() {

    if (angleCount == 0 || hierarchyCount == 0) {
      return;
    }

    int w = getWidth();
    int h = getHeight();
    // w / 2 is integer division before widening, so a width of 101 gives a center of 50.
    centerX = w / 2;
    centerY = h / 2;
    // With w = 1080, h = 1000 and 100dp converting to 300px, radius = min(1080, 700) / 2 = 350;
    // the subtracted height leaves room above and below for badges and names.
    radius = Math.min(w, h - DensityUtil.dip2px(100)) / 2;

    // The center moves down 18dp after the radius is fixed, giving more room for the name label
    // drawn above the top badge.
    centerY += DensityUtil.dip2px(18);

  }

  @Override
  protected void onDraw(Canvas canvas) {
    super.onDraw(canvas);

    // Order matters: grid, then grey discs, then the translucent polygon, then the colored badges
    // on top of the discs.
    drawAllHierarchy(canvas);
    drawAllLine(canvas);
    drawScoreCircle1(canvas);//外层 灰色层
    drawScore(canvas);
    drawScoreCircle2(canvas);//内层 指定色彩层
  }

  /**
   * 绘制所有层的图案
   */
  private void drawAllHierarchy(Canvas canvas) {
    // With 3 levels and radius 300, rings are drawn at 100, 200 and 300; the outer one is then
    // redrawn thicker in red.
    float r = radius / hierarchyCount;
    for (int i = 0; i < hierarchyCount; i++) {
      float curR = r * (i + 1);
      drawHierarchyByRadius(canvas, curR);
    }
    linePaint.setColor(0xffec555d);
    linePaint.setStrokeWidth(8);
    canvas.drawCircle(centerX, centerY, radius, linePaint);
    resetPaint();
  }

  private void resetPaint() {
    linePaint.setColor(lineColor);
    linePaint.setStyle(Paint.Style.STROKE);
    linePaint.setAntiAlias(true); // 抗锯齿
    linePaint.setStrokeWidth(2);
  }

  /**
   * 绘制线，自定义颜色和半径
   *
   * @param canvas 画布
   * @param curR   半径
   */
  private void drawHierarchyByRadius(Canvas canvas, float curR) {
    canvas.drawCircle(centerX, centerY, curR, linePaint);
  }

  /**
   * 绘制所有线
   *
   * @param canvas 画布
   */
  private void drawAllLine(Canvas canvas) {
    // Integer division before widening to float: 5 spokes give 72°, while 7 give 51°, so seven
    // spokes span 357° rather than 360°.
    float angle = 360 / angleCount;

    // 这里为了美观，采用对称角度
    float initAngle = 0;
    // For an even count the spokes rotate by half a step: 4 spokes give 45°, 135°, 225° and 315°,
    // while an odd count such as 5 starts straight up at 0°.
    if (angle > 0 && angleCount % 2 == 0) {
      initAngle = angle / 2f;
    }

    for (int i = 0; i < angleCount; i++) {
      float tempAngle = initAngle + angle * i;
      float radians = (float) Math.toRadians(tempAngle);

      // Angle 0 points up; sine drives x and cosine is subtracted from y because screen y grows
      // downward, so angles advance clockwise.
      float x = (float) (centerX + Math.sin(radians) * radius);
      float y = (float) (centerY - Math.cos(radians) * radius);

      canvas.drawLine(centerX, centerY, x, y, linePaint);
    }

    // Hub: a 10dp outline, then a 9dp filled disc inside it.
    linePaint.setColor(lineColor);
    linePaint.setStyle(Paint.Style.STROKE);
    canvas.drawCircle(centerX, centerY, DensityUtil.dip2px(10), linePaint);
    linePaint.setColor(0xfff0f0f0);
    linePaint.setStyle(Paint.Style.FILL);
    canvas.drawCircle(centerX, centerY, DensityUtil.dip2px(9), linePaint);

    resetPaint();

  }

  /**
   * Grey 20dp discs at each badge position; drawScoreCircle2 later draws 18dp badges on them,
   * leaving a 2dp grey rim.
   */
  private void drawScoreCircle1(Canvas canvas) {
    int cr = DensityUtil.dip2px(20);
    // init angle
    float angle = 360 / angleCount;

    // 这里为了美观，采用对称角度
    float initAngle = 0;
    if (angle > 0 && angleCount % 2 == 0) {
      initAngle = angle / 2f;
    }

    for (int i = 0; i < angleCount; i++) {
      float tempAngle = initAngle + angle * i;
      float radians = (float) Math.toRadians(tempAngle);

      float x = (float) (centerX + Math.sin(radians) * (radius + CircleDis));
      float y = (float) (centerY - Math.cos(radians) * (radius + CircleDis));
      linePaint.setStyle(Paint.Style.FILL);
      linePaint.setColor(0xfff0f0f0);
      canvas.drawCircle(x, y, cr, linePaint);
    }

    resetPaint();

  }



  /**
   * Draws a badge on each of the first five spokes, reading indices 0 to 4 at most of scores,
   * scoresColor and Common.mQuestionTypeName; fewer scores draw fewer badges.
   */
  private void drawScoreCircle2(Canvas canvas) {
    linePaint.setStyle(Paint.Style.FILL);
    int cr = DensityUtil.dip2px(18);
    // Offset from a badge center to its name label; with cr = 54px it is 81px.
    int CircleDis2 =(int)( cr * 1.5);
    // init angle
    float angle = 360 / angleCount;

    // 这里为了美观，采用对称角度
    float initAngle = 0;
    if (angle > 0 && angleCount % 2 == 0) {
      initAngle = angle / 2f;
    }

    /**
     * 绘制第一个
     */
    {
      int i = 0;
      float tempAngle = initAngle + angle * i;
      float radians = (float) Math.toRadians(tempAngle);

      float x = (float) (centerX + Math.sin(radians) * (radius + CircleDis));
      float y = (float) (centerY - Math.cos(radians) * (radius + CircleDis));
      linePaint.setColor(scoresColor[i]);
      canvas.drawCircle(x, y, cr, linePaint);
      RectF rect = new RectF(x - cr, y - cr, x + cr, y + cr);

      Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
      // Centers text vertically in rect: baseline = (top + bottom - fm.bottom - fm.top) / 2. For
      // top 100, bottom 140, fm.top -30 and fm.bottom 8 this gives (240 - 8 + 30) / 2 = 131.
      int baseline = (int) ((rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2);
      canvas.drawText(scores[i] + "",  rect.centerX(), baseline,textPaint);

      // 画名称文本（圆的上方）
      String str = Common.mQuestionTypeName[i];
      int RectH = mChapterNameH;
      int RectW = RectH * str.length();
      int rectTop = (int) (y - CircleDis2);
      RectF rect2 = new RectF(x - RectW / 2, rectTop - RectH, x + RectW / 2, rectTop);

      Paint.FontMetricsInt fontMetrics2 = textPaint.getFontMetricsInt();
      // textPaint stays black after this, so every later score and name in this pass is drawn in
      // black.
      textPaint.setColor(Color.BLACK);
      int baseline2 = (int) ((rect2.bottom + rect2.top - fontMetrics2.bottom - fontMetrics2.top) / 2);
      canvas.drawText(str,  rect2.centerX(), baseline2,textPaint);

    }

    /**
     * 绘制第二个
     */
    if (angleCount > 1) {
      int i = 1;
      float tempAngle = initAngle + angle * i;
      float radians = (float) Math.toRadians(tempAngle);

      float x = (float) (centerX + Math.sin(radians) * (radius + CircleDis));
      float y = (float) (centerY - Math.cos(radians) * (radius + CircleDis));
      linePaint.setColor(scoresColor[i]);
      canvas.drawCircle(x, y, cr, linePaint);
      RectF rect = new RectF(x - cr, y - cr, x + cr, y + cr);

      Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
      int baseline = (int) ((rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2);
      canvas.drawText(scores[i] + "",  rect.centerX(), baseline,textPaint);

      // 画名称文本（圆的右侧）
      String str = Common.mQuestionTypeName[i];
      int RectH = mChapterNameH;
      int RectW = RectH * str.length();
      // rectTop = y + h/2 and the box spans h upward, so the name is vertically centered on the
      // badge center.
      int rectTop = (int) (y + mChapterNameH/2);
      // Box starts CircleDis2 to the right of the badge center, so the name sits on the right
      // side.
      RectF rect2 = new RectF(x + CircleDis2 , rectTop - RectH, x + RectW + CircleDis2, rectTop);

      Paint.FontMetricsInt fontMetrics2 = textPaint.getFontMetricsInt();
      textPaint.setColor(Color.BLACK);
      int baseline2 = (int) ((rect2.bottom + rect2.top - fontMetrics2.bottom - fontMetrics2.top) / 2);
      canvas.drawText(str,  rect2.centerX(), baseline2,textPaint);

    }

    /**
     * 绘制第三个
     */
    if (angleCount > 2) {
      int i = 2;
      float tempAngle = initAngle + angle * i;
      float radians = (float) Math.toRadians(tempAngle);

      float x = (float) (centerX + Math.sin(radians) * (radius + CircleDis));
      float y = (float) (centerY - Math.cos(radians) * (radius + CircleDis));
      linePaint.setColor(scoresColor[i]);
      canvas.drawCircle(x, y, cr, linePaint);
      RectF rect = new RectF(x - cr, y - cr, x + cr, y + cr);

      Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
      int baseline = (int) ((rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2);
      canvas.drawText(scores[i] + "",  rect.centerX(), baseline,textPaint);

      // 画名称文本（圆的右侧）
      String str = Common.mQuestionTypeName[i];
      int RectH = mChapterNameH;
      int RectW = RectH * str.length();
      int rectTop = (int) (y + mChapterNameH/2);
      RectF rect2 = new RectF(x + CircleDis2 , rectTop - RectH, x + RectW + CircleDis2, rectTop);

      Paint.FontMetricsInt fontMetrics2 = textPaint.getFontMetricsInt();
      textPaint.setColor(Color.BLACK);
      int baseline2 = (int) ((rect2.bottom + rect2.top - fontMetrics2.bottom - fontMetrics2.top) / 2);
      canvas.drawText(str,  rect2.centerX(), baseline2,textPaint);

    }

    /**
     * 绘制第四个
     */
    if (angleCount > 3) {
      int i = 3;
      float tempAngle = initAngle + angle * i;
      float radians = (float) Math.toRadians(tempAngle);

      float x = (float) (centerX + Math.sin(radians) * (radius + CircleDis));
      float y = (float) (centerY - Math.cos(radians) * (radius + CircleDis));
      linePaint.setColor(scoresColor[i]);
      canvas.drawCircle(x, y, cr, linePaint);
      RectF rect = new RectF(x - cr, y - cr, x + cr, y + cr);

      Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
      int baseline = (int) ((rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2);
      canvas.drawText(scores[i] + "",  rect.centerX(), baseline,textPaint);

      // 画名称文本（圆的左侧）
      String str = Common.mQuestionTypeName[i];
      int RectH = mChapterNameH;
      int RectW = RectH * str.length();
      int rectTop = (int) (y + mChapterNameH/2);
      // Box ends CircleDis2 to the left of the badge center, so the name sits on the left side.
      RectF rect2 = new RectF(x - RectW - CircleDis2 , rectTop - RectH, x  - CircleDis2, rectTop);

      Paint.FontMetricsInt fontMetrics2 = textPaint.getFontMetricsInt();
      textPaint.setColor(Color.BLACK);
      int baseline2 = (int) ((rect2.bottom + rect2.top - fontMetrics2.bottom - fontMetrics2.top) / 2);
      canvas.drawText(str,  rect2.centerX(), baseline2,textPaint);

    }

    /**
     * 绘制第5个
     */
    if (angleCount > 4) {
      int i = 4;
      float tempAngle = initAngle + angle * i;
      float radians = (float) Math.toRadians(tempAngle);

      float x = (float) (centerX + Math.sin(radians) * (radius + CircleDis));
      float y = (float) (centerY - Math.cos(radians) * (radius + CircleDis));
      linePaint.setColor(scoresColor[i]);
      canvas.drawCircle(x, y, cr, linePaint);
      RectF rect = new RectF(x - cr, y - cr, x + cr, y + cr);

      Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
      int baseline = (int) ((rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2);
      canvas.drawText(scores[i] + "",  rect.centerX(), baseline,textPaint);

      // 画名称文本（圆的左侧）
      String str = Common.mQuestionTypeName[i];
      int RectH = mChapterNameH;
      int RectW = RectH * str.length();
      int rectTop = (int) (y + mChapterNameH/2);
      RectF rect2 = new RectF(x - RectW - CircleDis2 , rectTop - RectH, x - CircleDis2, rectTop);

      Paint.FontMetricsInt fontMetrics2 = textPaint.getFontMetricsInt();
      textPaint.setColor(Color.BLACK);
      int baseline2 = (int) ((rect2.bottom + rect2.top - fontMetrics2.bottom - fontMetrics2.top) / 2);
      canvas.drawText(str,  rect2.centerX(), baseline2,textPaint);

    }

    // Restores the FILL style and color set during the badges back to the grid stroke style.
    resetPaint();

  }


  /**
   * 绘制分数圆
   *
   * @param canvas 画布
   */
  private void drawScoreCircle(Canvas canvas) {
    // init angle
    float angle = 360 / angleCount;

    // 这里为了美观，采用对称角度
    float initAngle = 0;
    if (angle > 0 && angleCount % 2 == 0) {
      initAngle = angle / 2f;
    }

    for (int i = 0; i < angleCount; i++) {
      float tempAngle = initAngle + angle * i;
      float radians = (float) Math.toRadians(tempAngle);

      float x = (float) (centerX + Math.sin(radians) * (radius + 18));
      float y = (float) (centerY - Math.cos(radians) * (radius + 18));
      int r2 = 60;
      linePaint.setStyle(Paint.Style.FILL);
      linePaint.setColor(0xfff0f0f0);
      canvas.drawCircle(x, y, r2, linePaint);

      int r = 54;
      linePaint.setColor(scoresColor[i]);
      canvas.drawCircle(x, y, r, linePaint);
      RectF rect = new RectF(x - r, y - r, x + r, y + r);

      Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
      int baseline = (int) ((rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2);
      canvas.drawText(scores[i] + "",  rect.centerX(), baseline,textPaint);

    }

  }


  /**
   * 绘制得分区域
   */
  private void drawScore(Canvas canvas) {
    // An empty array draws nothing, since the path needs at least one vertex.
    if (scores == null || scores.length <= 0) {
      return;
    }

    path.reset();
    // init angle
    float angle = 360 / angleCount;

    float initAngle = 0;
    if (angle > 0 && angleCount % 2 == 0) {
      initAngle = angle / 2;
    }

    // 先画出路径
    for (int i = 0; i < angleCount; i++) {
      // Score divided by maxScore, scaled by the radius: score 80, max 100, radius 300 gives 240;
      // scores above maxScore reach past the outer ring.
      float currentRadius = scores[i] * 1f / maxScore * radius;

      float tempAngle = initAngle + angle * i;
      float radians = (float) Math.toRadians(tempAngle);

      float x = (float) (centerX + Math.sin(radians) * currentRadius);
      float y = (float) (centerY - Math.cos(radians) * currentRadius);

      // The first vertex starts the path and the others extend it; close then joins the last
      // vertex back to the first.
      if (i == 0) {
        path.moveTo(x, y);
      } else {
        path.lineTo(x, y);
      }
    }

    path.close();

    canvas.drawPath(path, scorePaint);

  }

  /**
   * 设定当前分值
   *
   * @param scores 分值数组
   */
  public void setScores(int[] scores) {
    // Rejecting null and empty arrays keeps angleCount above zero, so the 360 / angleCount
    // divisions never divide by zero.
    if (scores == null || scores.length == 0) {
      throw new IllegalArgumentException("scores Can't be null or empty");
    }

    // The array is stored by reference, so changes the caller makes to it later appear on the next
    // draw.
    this.scores = scores;
    angleCount = scores.length;

    reset();

    // postInvalidate schedules a redraw and can be called from a non-UI thread.
    postInvalidate();
  }


}
