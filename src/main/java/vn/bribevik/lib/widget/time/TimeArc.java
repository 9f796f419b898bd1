/*
 * Draws time ranges as filled wedges on a 12-hour clock face, showing either the morning or the
 * afternoon half. addTime converts each range into a start and end on the 0 to 12 dial, clipped to
 * the half chosen by mIsAM, and stores it in mTimes. It reads mIsAM when the range is added, so
 * setIsAM must come before the ranges it should affect. onDraw works out a centred square once
 * after each size change and draws one wedge per stored range, measured clockwise from the top.
 */
package vn.bribevik.lib.widget.time;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;

public class TimeArc extends ImageView {


    private Paint mArcPaint;
    private RectF mRect = null;
    private boolean mPrepared = false;
    /**
     * This is the default wedge colour, which initialize copies into mArcPaint.
     */
    private int markColor = 0x999D0807;
    /**
     * Each entry is a start and end pair, already reduced to the 12-hour dial when it is added.
     */
    private ArrayList<BasicTime[]> mTimes;
    private boolean mIsAM = true;

    public TimeArc(Context context) {
        super(context);
        this.initialize();
    }

    public TimeArc(Context context, AttributeSet attr) {
        super(context, attr);
        this.initialize();
    }

    private void initialize() {
        mTimes = new ArrayList<BasicTime[]>();
        mArcPaint = new Paint();
        mArcPaint.setAntiAlias(true);
        mArcPaint.setColor(markColor);

        this.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }

    protected boolean isInclude(BasicTime time) {
        return mIsAM ? TimeArc.isAM(time) : TimeArc.isPM(time);
    }

    protected boolean isInclude(BasicTime time1, BasicTime time2) {
        boolean result;
        if (mIsAM) {
            result = TimeArc.isAM(time1) || TimeArc.isAM(time2);
        } else {
            result = TimeArc.isPM(time1) || TimeArc.isPM(time2);
        }
        return result;
    }

    public void setIsAM(boolean is) {
        // This affects only later addTime calls; stored ranges are not changed and no redraw is
        // requested.
        mIsAM = is;
    }
    public void setMarkColor(int color) {
        this.markColor = color;
        mArcPaint.setColor(color);
        // A repaint is requested so the new colour shows at once.
        invalidate();
    }

    public void setTime(BasicTime start, BasicTime end) {
        // remove all
        mTimes.clear();

        // This replaces every stored range with this one range.
        this.addTime(start, end);
    }

    public void addTime(BasicTime time1, BasicTime time2) {
        // When time2 is not earlier than time1, the range stays within one day; otherwise it runs
        // past midnight.
        boolean isSameDay = time2.compareTo(time1) >= 0;
        if (isSameDay) {
            if (isInclude(time1) || isInclude(time2)) {
                // get normalize 2 times
                BasicTime start, end;
                if (mIsAM) {
                    start = new BasicTime(time1.getHour(), time1.getMinute());
                    // Here time1 must be a morning time, because time1 ≤ time2 and one of them is
                    // in the morning. Example: 9:30 to 14:00 gives 9:30 to 12:00.
                    if (isInclude(time2)) {
                        end = new BasicTime(time2.getHour(), time2.getMinute());
                    } else {
                        end = new BasicTime(12, 0);
                    }
                } else {
                    // Here time2 must be an afternoon time, so 12 is subtracted from it. Example:
                    // 10:00 to 15:15 gives 0:00 to 3:15.
                    if (isInclude(time1)) {
                        start = new BasicTime(time1.getHour() - 12, time1.getMinute());
                    } else {
                        start = new BasicTime(0, 0);
                    }
                    end = new BasicTime(time2.getHour() - 12, time2.getMinute());
                }

                // A clamped start that meets its end covers no time in this half: nothing to draw.
                if (end.compareTo(start) != 0 || isInclude(time1))
                    mTimes.add(new BasicTime[]{
                            start,
                            end
                    });
            }
        } else {
            // get normalize 2 times
            BasicTime start, end;
            // Example with mIsAM true, 22:00 to 6:00: the evening start is clipped to 0:00 and the
            // result is 0:00 to 6:00.
            if (isInclude(time1)) {
                start = new BasicTime(time1.getHour(), time1.getMinute());
            } else {
                start = new BasicTime(0, 0);
            }
            if (isInclude(time2)) {
                // Hours are stored unreduced here. In PM mode, 22:00 to 6:00 is stored as 22:00 to
                // 12:00, and onDraw draws this as a 60 degree wedge from ten to twelve.
                end = new BasicTime(time2.getHour(), time2.getMinute());
            } else {
                end = new BasicTime(12, 0);
            }

            // As above: an evening start ending at exactly 0:00 covers no morning time.
            if (end.compareTo(start) != 0 || isInclude(time1))
                mTimes.add(new BasicTime[]{
                        start,
                        end
                });

        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The next onDraw recomputes the bounds for the new size.
        mPrepared = false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The bounds are computed on the first draw after each size change, and reused until the next.
        if (!mPrepared) {
            int width = this.getWidth();
            int height = this.getHeight();

            // centered square fitting the shorter side
            int circleWidth = width < height ? width : height;
            // Example: width 300 and height 200 give side 200, left 50 and top 0, so the rect is
            // (50, 0, 250, 200).
            int left = width > height ? (width - height) / 2 : 0;
            int top = width < height ? (height - width) / 2 : 0;
            int right = left + circleWidth;
            int bottom = top + circleWidth;

            mRect = new RectF(left, top, right, bottom);
            mPrepared = true;
        }

        // iterator times
        for (BasicTime[] times : mTimes) {
            // convert times to degrees on a 12-hour dial
            float startAngle = toDegree(times[0]);
            float endAngle = toDegree(times[1]);
            float sweepAngle;
            // An end at or before the start wraps by adding 360, so equal endpoints fill the whole
            // disc.
            if (times[1].compareTo(times[0]) > 0) {
                sweepAngle = endAngle - startAngle;
            } else {
                sweepAngle = endAngle - startAngle + 360;
            }
            // drawArc starts at 3 o'clock, so subtracting 90 moves 0:00 to 12 o'clock; useCenter
            // true draws a pie wedge rather than a bare arc.
            canvas.drawArc(mRect, startAngle - 90, sweepAngle, true, mArcPaint);
        }
    }

    public static boolean isAM(BasicTime time) {
        // Hours outside 0 to 23 count as neither morning nor afternoon.
        return time.getHour() >= 0 && time.getHour() <= 11;
    }

    public static boolean isPM(BasicTime time) {
        return time.getHour() >= 12 && time.getHour() <= 23;
    }

    /*
     * just for 12 hour scale
     */
    public static float toDegree(BasicTime time) {
        // This gives 30 degrees per hour plus half a degree per minute. Example: 3:30 gives 90 +
        // 15 = 105 degrees.
        float degree = (time.getHour() / 12.0f * 360.0f);
        degree += time.getMinute() / 60.0f * 30.0f;
        return degree;
    }


    public static class BasicTime implements Comparable<BasicTime> {
        private int hour, minute;

        public BasicTime(int hour, int minute) {
            this.hour = hour;
            this.minute = minute;
        }

        public int getHour() {
            return this.hour;
        }

        public int getMinute() {
            return this.minute;
        }

        @Override
        public int compareTo(BasicTime time) {
            // Hours are compared first and minutes break a tie, so the sign alone orders the
            // times.
            int result = this.hour - time.getHour();
            if (result == 0) {
                result = this.minute - time.getMinute();
            }
            return result;
        }

        @Override
        public String toString() {
            // There is no zero padding, so 9:05 prints as 9:5.
            return String.format("%d:%d", hour, minute);
        }

    }
}
