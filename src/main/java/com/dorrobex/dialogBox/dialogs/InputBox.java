/*
 * Builds a text-input dialog from a key/value style map and reports button presses back to a
 * module callback. initView reads params from the setting object, then styles the background,
 * title, input field, dividers and both buttons, and sets the keyboard type, an optional length
 * filter and the default text. setListener then attaches click handlers that send the pressed side
 * and the current text through callback. params and inputEditText are only assigned in initView,
 * so isCancelable, onDialogMesureDimension, hideKeyboard and the click handlers all rely on
 * initView having run first.
 */
package com.dorrobex.dialogBox.dialogs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrobex.dialogBox.dialogs.base.DialogBase;
import com.dorrobex.dialogBox.settings.InputDialogSetting;
import com.dorrobex.dialogBox.settings.SettingBase;
import com.dorrobex.dialogBox.utils.Utils;
import com.dorrobex.dialogBox.utils.ViewUtil;
import com.uzmap.pkg.uzcore.UZResourcesIDFinder;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.uzmap.pkg.uzkit.UZUtility;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class InputBox extends DialogBase{
	
	/**
	 * Assigned in initView; hideKeyboard, the input filter and both click handlers read it.
	 */
	private EditText inputEditText;

	private Button leftBtnImage;
	private Button rightBtnImage;

	/**
	 * Stays null until initView copies the map out of mConfig, so isCancelable and
	 * onDialogMesureDimension need initView to have run.
	 */
	private HashMap<String, Object> params = null;

	/**
	 * Only the two-argument constructor sets this; initView reads its params and uzContext.
	 */
	private InputDialogSetting mConfig;
	
	public InputBox(Context context) {
		super(context);
	}
	
	public InputBox(Context context, SettingBase config){
		super(context);
		// The config must really be an InputDialogSetting, otherwise this cast throws
		// ClassCastException.
		mConfig = (InputDialogSetting) config;
	}

	/*
	 * callback()：用来执行回调函数
	 */
	public void callback(UZModuleContext moduleContext, String state, String input) {
		// With no module context there is nowhere to report to, so the event is dropped.
		if (moduleContext == null) {
			return;
		}
		JSONObject ret = new JSONObject();
		try {
			ret.put("eventType", state);
			ret.put("text", input);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		moduleContext.success(ret, false);
	}

	@Override
	public int getResLayoutId() {
		return UZResourcesIDFinder.getResLayoutID("dialog_box_inputbox_layout");
	}

	@Override
	public int getResStyleId() {
		return UZResourcesIDFinder.getResStyleID("dialogBox");
	}
	
	
	/*
	 * hideKeyboard(): 用来隐藏键盘
	 */
	public void hideKeyboard() {
		final InputMethodManager imm = (InputMethodManager) getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the input field's window token, so it only works after initView has found
		// inputEditText.
		imm.hideSoftInputFromWindow(inputEditText.getWindowToken(), 0);
	}

	@Override
	public void initView(View contentView) {
		params = mConfig.getParams();
		
		String mStylesBg = Utils.getStringValue(params,"stylesBg");
		// stylesBg is tried first as an image path; when no bitmap loads, the same string is
		// parsed as a CSS color below.
		Bitmap bg = UZUtility.getLocalImage(mConfig.uzContext.makeRealPath(mStylesBg));
	    int corner = Utils.getIntValue(params,"stylesCorner");
	    
	    if (bg!=null) {
	    	// The dialog corner is used as given here, while the button corners further down go
	    	// through dipToPix first.
	    	contentView.setBackgroundDrawable(new BitmapDrawable(getContext().getResources(), ViewUtil.getRoundBitmap(bg,corner)));
		}else {
			contentView.setBackgroundDrawable(ViewUtil.createRoundCornerShapeDrawable(corner,UZUtility.parseCssColor(mStylesBg)));
		}
	    
		TextView titleTV = (TextView) contentView.findViewById(UZResourcesIDFinder.getResIdID("dialogTitle"));
		// 设置提示框标题的大小和颜色
		int titleSize = Utils.getIntValue(params,"stylesTitleSize");
		titleTV.setTextSize(titleSize);
		titleTV.setTextColor(UZUtility.parseCssColor(Utils.getStringValue(params,"stylesTitleColor")));

		// 设置标题的位置及高度
		int height = Utils.getIntValue(params,"stylesTitleH");
		String pos = Utils.getStringValue(params,"stylesTitleAlignment");

		RelativeLayout.LayoutParams idParams;
		idParams = (RelativeLayout.LayoutParams) titleTV.getLayoutParams();
		idParams.height = height;
		int top = Utils.getIntValue(params,"stylesTitleMarginTop");
		idParams.topMargin = top;

		// Any value other than "left" or "right", including a missing one, centers the title. The
		// two side cases add a 10 dip gap from that edge.
		if ("left".equals(pos)) {
			idParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			idParams.leftMargin = UZUtility.dipToPix(10);
		} else if ("right".equals(pos)) {
			idParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			idParams.rightMargin = UZUtility.dipToPix(10);
		} else {
			idParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		}

		titleTV.setLayoutParams(idParams);

		// 设置标题
		titleTV.setText(Utils.getStringValue(params,"textTitle"));

		// 设置输入框的底色、边框颜色
		inputEditText = (EditText) contentView.findViewById(UZResourcesIDFinder.getResIdID("inputEdit"));

		//设置输入框的字体大小和颜色 
		inputEditText.setTextSize(Utils.getIntValue(params, "stylesInputTextSize"));
		inputEditText.setTextColor(UZUtility.parseCssColor(Utils.getStringValue(params, "stylesInputTextColor")));
		//输入框的高度、左右边距、上下边距
		int inputEditHeight = Utils.getIntValue(params,"stylesInputH");
		int marginLeft = Utils.getIntValue(params,"KEY_STYLES_INPUT_MARGIN_LEFT");
		int marginRight = Utils.getIntValue(params,"KEY_STYLES_INPUT_MARGIN_RIGHT");

		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) inputEditText
				.getLayoutParams();
		linearParams.height = inputEditHeight;
		linearParams.leftMargin = marginLeft;
		linearParams.rightMargin = marginRight;

		inputEditText.setLayoutParams(linearParams);

		GradientDrawable gd = new GradientDrawable();
		gd.setColor(UZUtility.parseCssColor(Utils.getStringValue(params,"KEY_STYLES_INPUT_BG")));
		int borderWidth = Utils.getIntValue(params,"KEY_STYLES_INPUT_BORDER_WIDTH");
		gd.setStroke(borderWidth, UZUtility.parseCssColor(Utils.getStringValue(params,
 				"KEY_STYLES_INPUT_BORDER_COLOR")));

		// 设置输入框的内边距
		inputEditText.setPadding(borderWidth, borderWidth, 0, 0);
		// 设置输入框中文本的位置
		String alignType = Utils.getStringValue(params,"KEY_STYLES_INPUT_ALIGNMENT");
		boolean center = Utils.getBooleanValue(params,"KEY_STYLES_INPUT_VERTICAL_CENTER");
		// The center flag only swaps TOP for vertical centering. For example, "right" with the
		// flag set gives RIGHT | CENTER_VERTICAL, and an unknown alignment falls back to LEFT.
		if ("center".equals(alignType)) {
			inputEditText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
			if (center) {
				inputEditText.setGravity(Gravity.CENTER);
			}
		} else if ("right".equals(alignType)) {
			inputEditText.setGravity(Gravity.RIGHT | Gravity.TOP);
			if (center) {
				inputEditText.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
			}
		} else {
			inputEditText.setGravity(Gravity.LEFT | Gravity.TOP);
			if (center) {
				inputEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			}
		}
		inputEditText.setBackgroundDrawable(gd);
		inputEditText.setPadding(UZUtility.dipToPix(10), 0, 0, 0);
		linearParams.topMargin = Utils.getIntValue(params,"stylesInputMarginTB");
		inputEditText.setHint(Utils.getStringValue(params,"textPlaceHolder"));

		// 设置分割线的颜色和尺寸
		View btnTopDivider = contentView.findViewById(UZResourcesIDFinder.getResIdID("btnTopDivider"));
		int dividerColor = UZUtility.parseCssColor(Utils.getStringValue(params, "horizontalLineColor"));
		int dividerHeight = Utils.getIntValue(params, "horizontalLineHeight");
		ViewGroup.LayoutParams divideParams = btnTopDivider.getLayoutParams();
		divideParams.height = dividerHeight;
		btnTopDivider.setBackgroundColor(dividerColor);
		View btnBetweenDivider = contentView.findViewById(UZResourcesIDFinder.getResIdID("btnBetweenDivider"));
		int dividerColor1 = UZUtility.parseCssColor(Utils.getStringValue(params, "verticalLineColor"));
		int dividerWidth = Utils.getIntValue(params, "verticalLineWidth");
		ViewGroup.LayoutParams divideParams1 = btnBetweenDivider.getLayoutParams();
		divideParams1.width = dividerWidth;
		btnBetweenDivider.setBackgroundColor(dividerColor1);
		
		//键盘类型
		String keyboardType = Utils.getStringValue(params,"keyboardType");
		// Each value matches at most one branch; any other keyboardType keeps the input type from
		// the layout.
		if ("number".equals(keyboardType)) {  //纯数字
			inputEditText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
		}
		if ("search".equals(keyboardType)) {  //搜索
			inputEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
			inputEditText.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		if ("secure".equals(keyboardType)) {  //密码
			inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		if ("forbid".equals(keyboardType)) {
			inputEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
			// 含非 ASCII 字符的输入最多保留到第 6 个字符
			inputEditText.setFilters(new InputFilter[]{new InputFilter() {
					@Override
					public CharSequence filter(CharSequence source, int start,
							int end, Spanned dest, int dstart, int dend) {
						CharSequence replace = source;
						// The limit only applies when the inserted text has a non-ASCII character;
						// pure ASCII input passes through with no length cap.
						boolean isCN = isCN(source.toString());
						if (isCN) {
							// Once the insertion point is at or past position 6, nothing is
							// inserted and the cursor stays at dstart.
							if (dstart >=6 ) {
								inputEditText.setSelection(dstart);
								replace = "";
							}else{
								int kept = dest.length() - (dend - dstart);
								if (end - start + kept > 6) {
									// The source is cut so the field reaches 6 characters. For
									// example, 4 existing characters and a 5-character paste with
									// start 0 keep only the first 2 pasted characters. If the
									// kept text has 6 or more, max() keeps the count at 0
									// instead of going negative.
									replace = source.subSequence(start, start+Math.max(0, 6-kept));
								}
							}
						}
						return replace;
					}
				}
			});
		}
		
		//默认文本
		String defaultText = Utils.getStringValue(params,"textDefault");
		// An empty or missing default leaves the field blank. For "forbid", setText also runs
		// through the filter above, so a non-ASCII default of 8 characters is cut to its first 6.
		if (!TextUtils.isEmpty(defaultText)) {
			inputEditText.setText(defaultText);
		}
		
		
		// 左侧按钮图片
		leftBtnImage = (Button) contentView.findViewById(UZResourcesIDFinder.getResIdID("leftBtn"));

		// Like the dialog background, this string is tried as an image path first and as a CSS
		// color otherwise. A loaded bitmap is used without rounding, so the corner value only
		// affects the color case.
		String mLeftBgImage = Utils.getStringValue(params,"stylesLeftBtnBg");
		String mLeftTextColor = Utils.getStringValue(params,"stylesLeftBtnColor");

		leftBtnImage.setTextColor(UZUtility.parseCssColor(mLeftTextColor));
		int leftSize = Utils.getIntValue(params,"stylesLeftBtnSize");
		leftBtnImage.setTextSize(leftSize);
		String textLeft = Utils.getStringValue(params,"textLeftBtnTitle");
		leftBtnImage.setText(textLeft);
		idParams = (RelativeLayout.LayoutParams) leftBtnImage.getLayoutParams();
		// Button height, width and margin are given in dip and converted to pixels, unlike the
		// input field sizes set earlier.
		idParams.height = UZUtility.dipToPix(Utils.getIntValue(params,"KEY_STYLES_LEFT_BTN_H"));
		idParams.width = UZUtility.dipToPix(Utils.getIntValue(params,"KEY_STYLES_LEFT_BTN_W"));
		idParams.leftMargin = UZUtility.dipToPix(Utils.getIntValue(params,"KEY_STYLES_LEFT_MARGIN"));
		leftBtnImage.setLayoutParams(idParams);
		int cornerLeft = UZUtility.dipToPix(Utils.getIntValue(params,"KEY_STYLES_LEFT_CORNER")); 
		bg = UZUtility.getLocalImage(mConfig.uzContext.makeRealPath(mLeftBgImage));
		if (bg != null) {
			leftBtnImage.setBackgroundDrawable(new BitmapDrawable(bg));
		} else {
			leftBtnImage.setBackgroundDrawable(ViewUtil.createRoundCornerShapeDrawable(cornerLeft,UZUtility.parseCssColor(mLeftBgImage)));
		}

		// 右侧按钮
		rightBtnImage = (Button) contentView
				.findViewById(UZResourcesIDFinder.getResIdID("rightBtn"));

		String mRightBgImage = Utils.getStringValue(params,"stylesRightBtnBg");
		String mRightTextColor = Utils.getStringValue(params,"stylesRightBtnColor");
		rightBtnImage.setTextColor(UZUtility.parseCssColor(mRightTextColor));
		int rightSize = Utils.getIntValue(params,"stylesRightBtnSize");
		rightBtnImage.setTextSize(rightSize);
		String textRight = Utils.getStringValue(params,"textRightBtnTitle");
		rightBtnImage.setText(textRight);
		idParams = (RelativeLayout.LayoutParams) rightBtnImage.getLayoutParams();
		idParams.height = UZUtility.dipToPix(Utils.getIntValue(params,"KEY_STYLES_RIGHT_BTN_H"));
		idParams.width = UZUtility.dipToPix(Utils.getIntValue(params,"KEY_STYLES_RIGHT_BTN_W"));
		idParams.rightMargin = UZUtility.dipToPix(Utils.getIntValue(params,"KEY_STYLES_RIGHT_MARGIN"));
		rightBtnImage.setLayoutParams(idParams);
		int cornerRight = UZUtility.dipToPix(Utils.getIntValue(params,"KEY_STYLES_RIGHT_CORNER")); 
		bg = UZUtility.getLocalImage(mConfig.uzContext.makeRealPath(mRightBgImage));
		if (bg != null) {
			rightBtnImage.setBackgroundDrawable(new BitmapDrawable(bg));
		}else{
			rightBtnImage.setBackgroundDrawable(ViewUtil.createRoundCornerShapeDrawable(cornerRight, UZUtility.parseCssColor(mRightBgImage)));
		}

		View eLine = contentView.findViewById(UZResourcesIDFinder.getResIdID("editLine"));
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) eLine.getLayoutParams();
		// The line height is 1 dip scaled by stylesLineWidth and truncated to int. For example, at
		// 2 pixels per dip a width of 0.5 gives 1 px, and 0.4 gives 0 px.
		int lineW = UZUtility.dipToPix(1);
		double lineC = Utils.getDoubleValue(params,"stylesLineWidth");
		layoutParams.height = (int) (lineW * lineC);
		eLine.setLayoutParams(layoutParams);
		
		String bgStr = Utils.getStringValue(params, "stylesLineColor");
		int bgColor = UZUtility.parseCssColor(bgStr);
		eLine.setBackgroundColor(bgColor);
		
	}
	
	public boolean isCN(String str) {
		try {
			// A string whose UTF-8 byte count equals its char count is all ASCII, because any char
			// at or above 0x80 takes two or more bytes. So this returns true as soon as one
			// non-ASCII character is present.
			return !(str.getBytes("UTF-8").length == str.length());
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return false;
		}
		
	}

	@Override
	public boolean isCancelable() {
		// Tapping outside closes the dialog only when tapClose is set in params.
		return Utils.getBooleanValue(params,"tapClose");
	}

	@Override
	public void onDialogMesureDimension(int screenWidth, int screenHeight) {
		// stylesW and stylesH must be present as Integer values; a missing key fails on unboxing
		// null. The screen size passed in is not used.
		int width = (Integer) params.get("stylesW");
		int height = (Integer) params.get("stylesH");
		setDialogDimension(width, height);
	}

	@Override
	public void setListener(View contentView) {
		// Neither button dismisses the dialog here (the page's close call does). They only report
		// which side was pressed together with the current text.
		leftBtnImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				// The text is read at click time, so it reflects any edits made since the default
				// text was applied.
				callback(mConfig.uzContext, "left", inputEditText.getText().toString());
			}

		});

		rightBtnImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				callback(mConfig.uzContext, "right", inputEditText.getText().toString());
			}

		});
	}

}
