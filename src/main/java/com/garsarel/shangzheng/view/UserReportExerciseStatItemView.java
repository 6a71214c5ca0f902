/*
 * Labelled statistic cell that inflates view_user_report_exercise_stat_item and fills its label
 * and unit from the statItemTitle and statItemUnit attributes. It shows its number in a
 * MagicIntView. render and renderUnit update the number and the unit at run time. getMagic and
 * getMagics expose the number view so that a parent IMagicGroup can collect it.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garsarel.shangzheng.R;

public class UserReportExerciseStatItemView extends BaseRelativeLayout implements IMagicGroup {
    private MagicIntView contentView;
    private String label;
    private TextView labelView;
    private String unit;
    private TextView unitView;

    public UserReportExerciseStatItemView(Context context) {
        super(context);
    }

    public UserReportExerciseStatItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public UserReportExerciseStatItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void applyTheme() {
        super.applyTheme();
    }

    /**
     * UserReportExerciseView uses this to add the cell's counter to its own getMagics array.
     */
    public IMagicView getMagic() {
        return contentView;
    }

    @Override
    public IMagicView[] getMagics() {
        return new IMagicView[]{contentView};
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        // attachToRoot true places the layout inside this view, and the returned view, which is
        // this view, is what initView searches.
        View view = inflater.inflate(R.layout.view_user_report_exercise_stat_item, this, true);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ReportStatItem, 0, 0);
        label = a.getString(R.styleable.ReportStatItem_statItemTitle);
        unit = a.getString(R.styleable.ReportStatItem_statItemUnit);
        // Label and unit are copied to fields first because the TypedArray cannot be read after
        // recycle. A missing attribute yields null, which TextView shows as empty text.
        a.recycle();

        initView(view);
    }

    private void initView(View view) {
        contentView = (MagicIntView) view.findViewById(R.id.text_content);
        labelView = (TextView) view.findViewById(R.id.text_label);
        labelView.setText(label);
        unitView = (TextView) view.findViewById(R.id.text_unit);
        unitView.setText(unit);
    }

    public void render(int num, boolean doAnimation) {
        contentView.render(num, doAnimation);
    }

    public void renderUnit(String unit) {
        unitView.setText(unit);
    }

}
