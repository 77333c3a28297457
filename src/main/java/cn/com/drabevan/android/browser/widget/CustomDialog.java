/*
 * Shows a full-width dialog at the bottom of the screen, either as a grid of checkbox cells built
 * from items or, in Text mode, as just a title and buttons. onCreate sets the window flags,
 * inflates the layout, wires views for the mode and, outside Text mode, attaches the adapter plus
 * show and dismiss listeners. Each show re-checks the cell at lastPosition, and each dismiss
 * gathers the text of every checked cell into choiceText and passes it to the ChoiceResult
 * callback. The title, column count and mode are read once in onCreate, so they must be set before
 * the first show.
 */
package cn.com.drabevan.android.browser.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.drabevan.android.browser.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 一个自定义的dialog
 */
public class CustomDialog extends Dialog {
	private String[] items;

	private ChoiceResult choiceResult;// 回调获取选择的数据
	private List<String> choiceText;// 选择的数据

	private GridView contentGV;
	private Button cancelBTN; // 取消按钮
	private Button sureBTN; // 确定按钮
	private TextView titleTV;

	/**
	 * Points at the cell currently checked; in Single mode a tap swaps it, and onShow swaps it for
	 * the child at lastPosition when one is set.
	 */
	private CheckBox lastView;// 最后view的引用,用来保存上一次选择的，再次打开的时候就选择这个项
	/**
	 * -1 means no default; otherwise it is used as a child index into the grid when the dialog
	 * shows.
	 */
	private int lastPosition = -1;// 更新一开始初始化的时候就check指定的那个

	private String titleText;

	private ChoiceAdapter choiceAdapter;

	/**
	 * Applied only in Single mode inside onCreate, so setNumCol has an effect only before the
	 * first show.
	 */
	private int numCol = 3;// 默认3列

	private Context mContext;
	private OnSureListener onSureListener;
	private ChoiceMode mode;

	public CustomDialog(Context context, String[] items, ChoiceMode mode) {
		super(context);
		this.mContext = context;
		this.items = items;
		this.mode = mode;
	}

	/**
	 * With an empty items array the adapter reports zero cells, so the grid stays empty.
	 */
	public CustomDialog(Context context, ChoiceMode mode) {
		super(context);
		this.mContext = context;
		this.items = new String[0];
		this.mode = mode;
	}
	
	/**
	 * 按钮类型
	 */
	public enum ChoiceMode {
		Single,
		Mutiple,
		Text
	}

	/**
	 * 标题
	 * 
	 * @param title
	 */
	public void setTitleText(String title) {
		titleText = title;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Window features must be requested before setContentView, which Android enforces by
		// throwing if the order is reversed.
		setWindow();
		setContentView(R.layout.dialog_layout);

		setDialogWidthMacthParent();

		initView();
		setTitle();

		// Text mode never builds choiceText, the adapter or the show and dismiss listeners, so no
		// result callback fires.
		if (mode != ChoiceMode.Text) {
			initData();
			setDisMiss();
			setOnShow();
		}
	}

	/**
	 * 拿到默认的选择项，并初始化
	 * 
	 * @param position
	 */
	public void setDefaultPosition(int position) {
		lastPosition = position;
	}

	/**
	 * 获取当前的选择项
	 * 
	 * @return
	 */
	public int getLastPosition() {
		return lastPosition;
	}

	private void clearChecked() {
		for (int i = 0; i < contentGV.getChildCount(); i++) {
			CheckBox childView = (CheckBox) contentGV.getChildAt(i);
			childView.setChecked(false);
		}
	}

	private void setOnShow() {
		// 监听dailog展示
		this.setOnShowListener(new OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				clearChecked();
				// 找出默认的选择项
				if (lastPosition != -1) {
					// When lastPosition is -1 the previous lastView reference is kept, so the last
					// tapped cell is checked again.
					lastView = (CheckBox) contentGV.getChildAt(lastPosition);
				}
				if (lastView != null) {
					lastView.setChecked(true);// 设定上一次的选择
				}

			}
		});
	}

	private void setDisMiss() {
		// dismiss方法也能够监听
		this.setOnDismissListener(new OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				//这里输出选择的结果
				for (int j = 0; j < contentGV.getChildCount(); j++) {
					CheckBox cb = (CheckBox) contentGV.getChildAt(j);
					if (cb.isChecked()) {
						choiceText.add(cb.getText() + "");
					}
				}
				choiceResult.getResult(choiceText);
				// The callback receives this same list, which is cleared right after it returns,
				// so a callback that keeps the reference sees it empty.
				choiceText.clear();
			}
		});
	}

	private void initData() {
		choiceText = new ArrayList<String>();

		choiceAdapter = new ChoiceAdapter();
		contentGV.setAdapter(choiceAdapter);
	}

	public void setNumCol(int size) {
		numCol = size;
	}

	private void setWindow() {
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// An outside tap dismisses the dialog, so the dismiss listener still reports whatever
		// cells are checked.
		setCanceledOnTouchOutside(true);
		getWindow().setGravity(Gravity.BOTTOM);
		getWindow().setWindowAnimations(R.style.dialog_style);
		getWindow().setBackgroundDrawable(
				new ColorDrawable(android.R.color.transparent));
	}

	private void setTitle() {
		// An empty or null title hides the title view instead of leaving a blank row.
		if (titleText != null && !"".equals(titleText)) {
			titleTV.setVisibility(View.VISIBLE);
			titleTV.setText(titleText);
		} else {
			titleTV.setVisibility(View.GONE);
		}
	}

	private void setDialogWidthMacthParent() {
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		getWindow().setAttributes(lp);
	}

	private void initView() {

		contentGV = (GridView) findViewById(R.id.contentGV);
		cancelBTN = (Button) findViewById(R.id.cancelBTN);
		sureBTN = (Button) findViewById(R.id.sureBTN);
		titleTV = (TextView) findViewById(R.id.titleTV);

		switch (mode) {
		case Text:
			sureBTN.setVisibility(View.VISIBLE);
			sureBTN.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (onSureListener != null) {
						onSureListener.onClick(v);
					}
					dismiss();
				}
			});
			contentGV.setVisibility(View.GONE);
			cancelBTN.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					dismiss();
				}
			});
			break;
		case Single:
			contentGV.setNumColumns(numCol);
			contentGV.setHorizontalSpacing(20);
			contentGV.setVerticalSpacing(20);

			cancelBTN.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					choiceText.clear();
					dismiss();
				}
			});
			break;

		// Mutiple mode adds no column count, spacing or cancel handler here, and cell taps only
		// toggle their own check state.
		case Mutiple:
		default:
			break;
		}
	}

	public void setResultCallBack(ChoiceResult choiceResult) {
		this.choiceResult = choiceResult;
	}
	
	public void setOnSureClickListener(OnSureListener onClickListener) {
		this.onSureListener = onClickListener;
	}
	
	public interface OnSureListener{
		void onClick(View v);
	}

	public interface ChoiceResult {
		void getResult(List<String> item);
	}

	class ChoiceAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return items[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View v = convertView;
			CheckBox person;
			// A recycled view is its own tag, so the cast gives back the same CheckBox for reuse.
			if (v == null) {
				person = new CheckBox(mContext);

				person.setGravity(Gravity.CENTER);
				// The check mark is replaced by a transparent drawable, so the checked state shows
				// only through the background and text-color selectors.
				person.setButtonDrawable(new ColorDrawable(
						Color.TRANSPARENT));
				person.setPadding(10, 10, 10, 10);

				ColorStateList csl = mContext.getResources()
						.getColorStateList(R.color.dialog_btn_text_color_selector);
				person.setTextColor(csl);
				person.setBackgroundResource(R.drawable.dialog_selector);

				v = person;
				v.setTag(person);
			} else {
				person = (CheckBox) v.getTag();
			}

			// The listener is set again on every bind so that a recycled cell captures its current
			// position.
			person.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The CheckBox has already toggled itself checked before onClick runs. Tapping
					// cell 2 after cell 0 unchecks cell 0, stores 2, and then the dismiss listener
					// reports a list holding items[2].
					if (mode == ChoiceMode.Single) {
						if (null != lastView) {
							lastView.setChecked(false);
						}
						lastView = (CheckBox) v;
						lastPosition = position;
						dismiss();
					}
				}
			});
			person.setText(items[position]);
			
			return v;
		}
	}
}
