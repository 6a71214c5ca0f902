/*
 * Builds a form row that inflates its own layout and reads label, label background, hint, input
 * type and description from styled attributes, then applies them to the child views. The init
 * override fills the attribute fields first. initView then uses those fields to show the label and
 * description and to pick an input type and length limit. initControls attaches a focus listener
 * that swaps the section divider's color. Callers read the trimmed text with getInputText, set
 * text with renderInput, and can toggle password visibility afterwards.
 */
package com.garsarel.shangzheng.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.InputFilter;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garsarel.shangzheng.R;

public class RichInputCell extends BaseLinearLayout {

  /**
   * Compared with the inputType attribute string in initView; "text" matches no branch there, so
   * such a cell keeps the input type the layout gives it.
   */
  public static final String TYPE_TEXT = "text";
  public static final String TYPE_PASSWORD = "password";
  public static final String TYPE_ACCOUNT = "account";
  public static final String TYPE_PHONE = "phone";
  public static final String TYPE_VERICODE = "vericode";

  // 描述文本
  protected String desc;
  protected TextView descView;

  // 标签文本
  protected String label;
  protected TextView labelView;

  // 标签背景图
  protected int labelBg;
  /**
   * Made visible together with labelView whenever a non-empty label or a non-zero labelBg is set.
   */
  protected TextView labelDivider;

  // 输入控件
  protected EditText inputView;

  protected View sectionDivider;
  protected String inputHint;
  /**
   * Raw attribute strings, null when the attribute is absent; a null inputType matches none of the
   * type constants.
   */
  protected String inputType;

  public RichInputCell(Context context) {
    super(context);
  }

  public RichInputCell(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public RichInputCell(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Takes a resource id, not a color value, because it goes through setBackgroundResource.
   */
  private void setSectionDividerBgColor(int colorId) {
    sectionDivider.setBackgroundResource(colorId);
  }

  @Override
  public void applyTheme() {
    super.applyTheme();
  }

  /**
   * Protected, so subclasses can supply other divider colors for the focused and unfocused states.
   */
  protected int dividerColorFocusedId() {
    return R.color.rich_input_divider_focused;
  }

  protected int dividerColorId() {
    return R.color.rich_input_divider;
  }

  public TextView getDescView() {
    return descView;
  }

  /**
   * Leading and trailing whitespace is dropped, so "  ab " yields "ab"; inner spaces are kept.
   */
  public String getInputText() {
    return inputView.getText().toString().trim();
  }

  public EditText getInputView() {
    return inputView;
  }

  public void changeInputTextShowStatus(boolean isCanSee) {
		/*
		 * 关于输入框和切换显示的操作
		 */
    if (isCanSee) {  //可见
      // Replaces whatever input class initView chose, so a phone or vericode cell becomes a text
      // field after this call.
      inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
    } else {  //不可见
      inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    }

    // The trimmed length is used, so with the text "abc  " the cursor lands at 3, before the
    // trailing spaces.
    inputView.setSelection(getInputText().length()); //设置光标到末尾位置
  }

  /**
   * An override must name a layout that still holds text_desc, text_input, divider_label,
   * text_label and divider_section, because initView casts each of them.
   */
  protected int getLayoutId() {
    return R.layout.view_rich_input_cell;
  }

  @Override
  protected void init(Context context, LayoutInflater inflater, AttributeSet attrs) {
    super.init(context, inflater, attrs);

    // With attachToRoot true the returned view is this cell itself, and the later lookups search
    // its inflated children.
    View layout = inflater.inflate(getLayoutId(), this, true);

    // 属性依次为：标签、标签背景、提示、输入类型、描述
    TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.RichInputCell, 0, 0);
    label = ta.getString(R.styleable.RichInputCell_label);
    labelBg = ta.getResourceId(R.styleable.RichInputCell_labelBg, 0);
    inputHint = ta.getString(R.styleable.RichInputCell_inputHint);
    inputType = ta.getString(R.styleable.RichInputCell_inputType);
    desc = ta.getString(R.styleable.RichInputCell_desc);
    // Recycle only after all five reads; the TypedArray must not be used afterwards.
    ta.recycle();

    // initView reads the attribute fields, so it must come after the reads above; initControls
    // needs the inputView that initView assigns.
    initView(layout);
    initControls();
  }

  protected void initControls() {
    inputView.setOnFocusChangeListener(new OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          setSectionDividerBgColor(dividerColorFocusedId());
        } else {
          setSectionDividerBgColor(dividerColorId());
        }

      }
    });
  }

  protected void initView(View layout) {
    descView = (TextView) layout.findViewById(R.id.text_desc);

    inputView = (EditText) layout.findViewById(R.id.text_input);

    labelDivider = (TextView) layout.findViewById(R.id.divider_label);
    labelView = (TextView) layout.findViewById(R.id.text_label);

    sectionDivider = layout.findViewById(R.id.divider_section);

    if (label != null && !label.isEmpty()) {
      labelView.setText(label);
      labelView.setVisibility(View.VISIBLE);
      labelDivider.setVisibility(View.VISIBLE);
    }

    if (labelBg != 0) {
      labelView.setBackgroundResource(labelBg);
      labelView.setVisibility(View.VISIBLE);
      labelDivider.setVisibility(View.VISIBLE);
    }

    inputView.setHint(inputHint);

    if (TYPE_ACCOUNT.equals(inputType)) {
      inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    // Starts in the unfocused color; from here on the focus listener sets it.
    setSectionDividerBgColor(dividerColorId());
    if (desc != null && !desc.isEmpty()) {
      descView.setText(desc);
      descView.setVisibility(View.VISIBLE);
    }

    if (TYPE_PASSWORD.equals(inputType)) {
      inputView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
      // setFilters replaces any filters already on the view, so the limit set here is the only
      // one: 32 characters for passwords, 11 for phones and 6 for codes.
      inputView.setFilters(new InputFilter[]{
          new InputFilter.LengthFilter(32)
      });
    } else if (TYPE_PHONE.equals(inputType)) {
      inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
      inputView.setFilters(new InputFilter[]{
          new InputFilter.LengthFilter(11)
      });
    } else if (TYPE_VERICODE.equals(inputType)) {
      inputView.setInputType(InputType.TYPE_CLASS_NUMBER);
      inputView.setFilters(new InputFilter[]{
          new InputFilter.LengthFilter(6)
      });
    }

  }

  /**
   * When isToEnd is true, content must be non-null, because its length is used to place the cursor
   * after the last character.
   */
  public void renderInput(String content, boolean isToEnd) {
    inputView.setText(content);
    if (isToEnd) {
      inputView.setSelection(content.length());
    }
  }
}
