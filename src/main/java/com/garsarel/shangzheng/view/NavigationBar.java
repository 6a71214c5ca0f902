/*
 * Base for title bars: a subclass supplies a layout through layoutId(), which init() inflates into
 * this RelativeLayout, and initViews() then finds the back, left, right, secondary right and title
 * views by id and pins them to the left edge, right edge or horizontal centre. The ids come from
 * XML attributes read in initAttrs(), with the subclass getters as fallbacks, and they must be set
 * before initViews() can bind anything. initViews() runs again from onFinishInflate() to pick up
 * children declared in XML, and afterInflate() gives subclasses a hook once that second pass is
 * done.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.garsarel.shangzheng.R;
import com.garsarel.shangzheng.utils.DensityUtil;

public abstract class NavigationBar extends BaseRelativeLayout {

    private static final String TAG = "NavigationBar";

    public static final int PADDING_L = DensityUtil.dip2px(0);
    public static final int PADDING_R = DensityUtil.dip2px(0);

    /**
     * Resource ids of the slot views; zero means there is no view for that slot, and initViews()
     * skips it.
     */
    private int backId;
    private int leftId;
    private int rightId;
    private int rlRightId;
    private int titleId;
    /**
     * Read from XML with true as the default; when a flag is true initViews() makes the matching
     * view visible, and when it is false the view keeps its own visibility. rightVisible governs
     * both right-side views.
     */
    protected boolean leftVisible;
    protected boolean rightVisible;
    protected boolean titleVisible;

    protected View backView;
    protected View leftView;
    protected View rightView;
    protected View rlRightView;
    protected View titleView;

    public NavigationBar(Context context) {
        super(context);
    }

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NavigationBar(Context context,
                                  AttributeSet attrs,
                                  int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Each slot is bound at most once, because the null check on the field stops a later call from
     * rebinding it or adding the rules again, so running this both after inflation and from
     * onFinishInflate() is harmless. A view is only found if it is already a descendant, and the
     * cast requires its layout params to be RelativeLayout.LayoutParams.
     */
    private void initViews() {
        // The back view has no visibility flag, so it keeps whatever visibility its layout gave
        // it.
        if (backId != 0 && findViewById(backId) != null && backView == null) {
            backView = findViewById(backId);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) backView.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            backView.setLayoutParams(lp);
        }

        if (leftId != 0 && findViewById(leftId) != null && leftView == null) {
            leftView = findViewById(leftId);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) leftView.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            leftView.setLayoutParams(lp);
            if (leftVisible) {
                leftView.setVisibility(View.VISIBLE);
            }
        }

        if (rightId != 0 && findViewById(rightId) != null && rightView == null) {
            rightView = findViewById(rightId);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rightView.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            rightView.setLayoutParams(lp);
            if (rightVisible) {
                rightView.setVisibility(View.VISIBLE);
            }
        }

        if (rlRightId != 0 && findViewById(rlRightId) != null && rlRightView == null) {
            rlRightView = findViewById(rlRightId);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rlRightView.getLayoutParams();
            lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
            lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            rlRightView.setLayoutParams(lp);
            if (rightVisible) {
                rlRightView.setVisibility(View.VISIBLE);
            }
        }

        // Only horizontal centring is added, so the title's vertical placement comes from its own
        // layout params.
        if (titleId != 0 && findViewById(titleId) != null && titleView == null) {
            titleView = findViewById(titleId);
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) titleView.getLayoutParams();
            lp.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
            titleView.setLayoutParams(lp);
            if (titleVisible) {
                titleView.setVisibility(View.VISIBLE);
            }
        }
    }

    protected void afterInflate() {}

    protected abstract int layoutId();

    public void applyTheme() {
        super.applyTheme();
    }

    /**
     * Subclasses override these to supply default ids when the XML gives none; the back and
     * secondary right ids can only come from here.
     */
    protected int getBackId() {
        return 0;
    }

    protected int getLeftId() {
        return 0;
    }

    protected int getRightId() {
        return 0;
    }

    protected int getRlRightId() {
        return 0;
    }

    protected int getTitleId() {
        return 0;
    }

    @Override
    protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
        super.init(context, inflater, attrs);
        // Top and bottom padding are kept, and only the horizontal sides are replaced.
        setPadding(PADDING_L, getPaddingTop(), PADDING_R, getPaddingBottom());
        // Attaching to this view puts the layout's children inside the bar, where initViews() can
        // find them.
        inflater.inflate(layoutId(), this, true);
        initViews();
    }

    @Override
    protected void initAttrs(AttributeSet attrs) {
        super.initAttrs(attrs);
        TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs,
                R.styleable.NavigationBar, 0, 0);
        // A missing attribute keeps the current field value.
        leftId = styledAttrs.getResourceId(R.styleable.NavigationBar_naviLeft, leftId);
        rightId = styledAttrs.getResourceId(R.styleable.NavigationBar_naviRight, rightId);
        titleId = styledAttrs.getResourceId(R.styleable.NavigationBar_naviTitle, titleId);
        leftVisible = styledAttrs.getBoolean(R.styleable.NavigationBar_leftVisible, true);
        rightVisible = styledAttrs.getBoolean(R.styleable.NavigationBar_rightVisible, true);
        titleVisible = styledAttrs.getBoolean(R.styleable.NavigationBar_titleVisible, true);
        styledAttrs.recycle();

        // A fallback applies only when neither the attribute nor an earlier value set an id, so an
        // id given in XML takes precedence over the subclass getter.
        if (leftId == 0) {
            leftId = getLeftId();
        }
        if (rightId == 0) {
            rightId = getRightId();
        }
        if (titleId == 0) {
            titleId = getTitleId();
        }

        if (backId == 0) {
            backId = getBackId();
        }
        if (rlRightId == 0) {
            rlRightId = getRlRightId();
        }
    }

    public View leftView() {
        return leftView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Second binding pass, for slot views added as XML children, which exist only after
        // inflation finishes.
        initViews();
        afterInflate();
    }

    public View rightView() {
        return rightView;
    }

    public View titleView() {
        return titleView;
    }

    public View backView() {
        return backView;
    }
}
