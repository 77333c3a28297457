/*
 * Builds a styled dialog from a template layout with an optional title, remark, message or custom
 * view, list of items and up to three buttons. Builder gathers settings through setters, most of
 * which return the builder for chaining. create() then inflates the template, hides each unused
 * part, and picks rounded or square backgrounds for the content area, buttons and list rows
 * according to which neighbours are present. Button listeners call the caller's callback and then
 * dismiss the dialog. setList must run before create(), since create() calls initList() to turn
 * the items into the content view; show() is create() followed by displaying the result.
 */
package cn.com.pc.framwork.android.widget;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import cn.com.pc.framwork.R;

/**
 * Dialog subclass with no behaviour of its own; the two-argument constructor applies the given
 * theme, which create() sets to R.style.Dialog.
 */
public class CustomDialog extends Dialog {
	public CustomDialog(Context context, int theme) {
		super(context, theme);
	}

	public CustomDialog(Context context) {
		super(context);
	}

	/**
	 * Receives the zero-based index of a tapped list row and the dialog it belongs to. The dialog
	 * is not dismissed for the caller, so the callback must dismiss it if that is wanted.
	 */
	public interface OnListItemClickListener {
		public void onListItemClick(int position, CustomDialog dialog);
	}

	/**
	 * Helper class for creating a custom dialog
	 */
	@SuppressLint("NewApi")
	public static class Builder {
		private Context context;
		// 标题
		private String title;

		// 问题提示
		private String remark;

		// 消息
		private String message;

		// 主体的界面
		private View contentView;

		// 确定按钮和取消按钮的名称
		private String positiveButtonText;

		/**
		 * Zero means no colour was set, and create() then leaves the button's default text colour,
		 * so a colour value of 0 is never applied.
		 */
		private int positiveButtonColor;

		private String negativeButtonText;

		private String neutralButtonText;

		private DialogInterface.OnClickListener positiveButtonClickListener;

		private DialogInterface.OnClickListener negativeButtonClickListener;

		private DialogInterface.OnClickListener neutralButtonClickListener;

		/**
		 * Set by create() and read by each click listener at the moment of the click, so callbacks
		 * receive the dialog built by the most recent create().
		 */
		private CustomDialog dialog;

		private DialogInterface.OnKeyListener mOnKeyListener;

		/**
		 * Defaults to true and is passed to Dialog.setCancelable in create().
		 */
		private boolean mCancelable = true;

		private OnListItemClickListener itemClickListenerListener;

		/**
		 * Row labels for initList(); null or empty means no list is built.
		 */
		private String[] itemsList;

		// 是否隐藏所有的按钮
		private boolean hideAllButton = false;

		/**
		 * Applied to the message text only; a custom content view or list is always centred
		 * instead.
		 */
		private int messageGravity = Gravity.CENTER_HORIZONTAL
				| Gravity.CENTER_VERTICAL;

		public Builder(Context context) {
			this.context = context;
		}

		/**
		 * The second argument becomes the dialog title, the same as calling setTitle(String).
		 */
		public Builder(Context context, String symbol) {
			this.context = context;
			title = symbol;
		}

		/**
		 * 设置消息
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		/**
		 * 设置消息.
		 * 
		 * @param message
		 * @return
		 */
		public Builder setMessage(int message) {
			this.message = (String) context.getText(message);
			return this;
		}

		/**
		 * 设置备注.
		 * 
		 * @param message
		 * @return
		 */
		public Builder setRemark(String message) {
			remark = message;
			return this;
		}

		public Builder setRemark(int message) {
			remark = (String) context.getText(message);
			return this;
		}

		/**
		 * 设置标题
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(int title) {
			this.title = (String) context.getText(title);
			return this;
		}

		/**
		 * 设置标题
		 * 
		 * @param title
		 * @return
		 */
		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		/**
		 * 设置contentview
		 * 
		 * @param v
		 * @return
		 */
		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		/**
		 * 设置第一个按钮
		 * 
		 * @param positiveButtonText
		 * @param listener
		 * @return
		 */
		public Builder setPositiveButton(int positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = (String) context
					.getText(positiveButtonText);
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置第一个按钮的字体颜色
		 * 
		 * @param color
		 * @return
		 */
		public Builder setPositiveButtonColor(int color) {
			this.positiveButtonColor = color;
			return this;
		}

		public Builder setPositiveButton(String positiveButtonText,
				DialogInterface.OnClickListener listener) {
			this.positiveButtonText = positiveButtonText;
			this.positiveButtonClickListener = listener;
			return this;
		}

		/**
		 * 设置第二个按钮
		 * 
		 * @param negativeButtonText
		 * @param listener
		 * @return
		 */
		public Builder setNegativeButton(int negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = (String) context
					.getText(negativeButtonText);
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(String negativeButtonText,
				DialogInterface.OnClickListener listener) {
			this.negativeButtonText = negativeButtonText;
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButtonText(int neutralButtonText,
				DialogInterface.OnClickListener listener) {
			this.neutralButtonText = (String) context.getText(neutralButtonText);
			this.neutralButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButtonText(String neutralButtonText,
				DialogInterface.OnClickListener listener) {
			this.neutralButtonText = neutralButtonText;
			this.neutralButtonClickListener = listener;
			return this;
		}

		public Builder setOnKeyListener(DialogInterface.OnKeyListener listener) {
			this.mOnKeyListener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.mCancelable = cancelable;
			return this;
		}

		/**
		 * 是否隐藏所有的按钮
		 * 
		 * @param isHideAll
		 */
		public void setHideAllButton(boolean isHideAll) {
			// Returns void, unlike most setters, so it cannot be chained. When true, create()
			// skips adding the fallback button even if every button ended up hidden, leaving the
			// dialog with no buttons.
			this.hideAllButton = isHideAll;
		}

		/**
		 * Also returns void; takes Gravity flags such as Gravity.LEFT | Gravity.CENTER_VERTICAL.
		 */
		public void setMessageTextGravity(int messageGravity) {
			this.messageGravity = messageGravity;
		}

		/**
		 * 返回dialog
		 * 
		 * @return
		 */
		public CustomDialog create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// A new dialog is made on each call, so the builder can be reused but each call
			// produces a separate window.
			dialog = new CustomDialog(context, R.style.Dialog);
			View root = inflater.inflate(
					R.layout.custom_dialog_layout, null);
			dialog.addContentView(root, new ViewGroup.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			dialog.setCancelable(mCancelable);

			((TextView) root.findViewById(R.id.title)).setText(title);

			// The title bar is shown only for a non-empty title, and the content area then gets
			// the square middle background; the background is decided again later, once the
			// buttons are known.
			if (title != null && !title.equals("")) {
				LinearLayout title_ll = (LinearLayout) root
						.findViewById(R.id.dialog_title_layout);
				title_ll.setVisibility(View.VISIBLE);
				root.findViewById(R.id.content).setBackgroundResource(
						R.drawable.rc_item);
			}

			// set the confirm button
			if (positiveButtonText != null
					&& positiveButtonText.trim().length() > 0) {
				((Button) root.findViewById(R.id.positiveButton))
						.setText(positiveButtonText);
				if (positiveButtonColor != 0) {
					((Button) root.findViewById(R.id.positiveButton))
							.setTextColor(positiveButtonColor);
				}
				// Without a listener the button stays visible but tapping it does nothing, not
				// even dismissing the dialog.
				if (positiveButtonClickListener != null) {
					root.findViewById(R.id.positiveButton).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									positiveButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_POSITIVE);
									dialog.dismiss();
								}
							});
				}
			} else {
				// if no confirm button just set the visibility to GONE
				root.findViewById(R.id.positiveButton).setVisibility(View.GONE);
			}
			// set the cancel button

			if (negativeButtonText != null
					&& negativeButtonText.trim().length() > 0) {
				((Button) root.findViewById(R.id.negativeButton))
						.setText(negativeButtonText);
				if (negativeButtonClickListener != null) {
					root.findViewById(R.id.negativeButton).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									negativeButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEGATIVE);
									dialog.dismiss();
								}
							});
				}
			} else {
				// if no cancel button just set the visibility to GONE
				root.findViewById(R.id.negativeButton).setVisibility(View.GONE);
			}

			if (neutralButtonText != null
					&& neutralButtonText.trim().length() > 0) {
				((Button) root.findViewById(R.id.neutralButton))
						.setText(neutralButtonText);
				if (neutralButtonClickListener != null) {
					root.findViewById(R.id.neutralButton).setOnClickListener(
							new View.OnClickListener() {
								public void onClick(View v) {
									neutralButtonClickListener.onClick(dialog,
											DialogInterface.BUTTON_NEUTRAL);
									dialog.dismiss();
								}
							});
				}
			} else {
				// if no neutral button just set the visibility to GONE
				root.findViewById(R.id.neutralButton).setVisibility(View.GONE);
			}

			// Picks bottom-corner backgrounds when exactly one of positive and negative is set. A
			// lone button gets rc_down_btn, covering the whole bottom edge; with a neutral button
			// beside it, it gets rc_down_left_btn and the neutral button is shown. These checks
			// test for null only, so a blank label whose button was hidden above still counts as
			// present here.
			if (negativeButtonText != null && positiveButtonText == null) {
				if (neutralButtonText == null)
					root.findViewById(R.id.negativeButton).setBackgroundResource(
							R.drawable.rc_down_btn);
				else {
					root.findViewById(R.id.negativeButton).setBackgroundResource(
							R.drawable.rc_down_left_btn);
					root.findViewById(R.id.neutralButton).setVisibility(
							View.VISIBLE);
				}

			} else if (negativeButtonText == null && positiveButtonText != null) {
				if (neutralButtonText == null)
					root.findViewById(R.id.positiveButton).setBackgroundResource(
							R.drawable.rc_down_btn);
				else {
					root.findViewById(R.id.positiveButton).setBackgroundResource(
							R.drawable.rc_down_left_btn);
					root.findViewById(R.id.neutralButton).setVisibility(
							View.VISIBLE);
				}
			}
			// With all three labels the positive button becomes square (rc_item); with only the
			// neutral label, the neutral button takes the full rounded bottom.
			if (positiveButtonText != null && negativeButtonText != null
					&& neutralButtonText != null) {

				root.findViewById(R.id.neutralButton).setVisibility(View.VISIBLE);
				root.findViewById(R.id.positiveButton).setBackgroundResource(
						R.drawable.rc_item);
			} else if (positiveButtonText == null && negativeButtonText == null
					&& neutralButtonText != null) {
				root.findViewById(R.id.neutralButton).setVisibility(View.VISIBLE);
				root.findViewById(R.id.neutralButton).setBackgroundResource(
						R.drawable.rc_down_btn);
			}
			// Runs before the message is applied so that the list, stored as contentView, can
			// still be added below when no message is set.
			initList();
			// 处理没有按钮的dialog
			if (!hideAllButton) {
				// When every button was hidden, the two-button row is hidden and the neutral
				// button is reused with the custom_dialog_cancel text, so the dialog can still be
				// closed. Its tap calls the neutral listener if one was given, then dismisses.
				if (root.findViewById(R.id.positiveButton).getVisibility() == View.GONE
						&& root.findViewById(R.id.negativeButton).getVisibility() == View.GONE
						&& root.findViewById(R.id.neutralButton)
								.getVisibility() == View.GONE) {
					root.findViewById(R.id.double_layout).setVisibility(View.GONE);
					root.findViewById(R.id.neutralButton).setVisibility(View.VISIBLE);
					((Button) root.findViewById(R.id.neutralButton))
							.setText(context.getResources()
									.getString(R.string.custom_dialog_cancel));
					if (neutralButtonClickListener != null) {
						root.findViewById(R.id.neutralButton).setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										neutralButtonClickListener.onClick(dialog,
												DialogInterface.BUTTON_NEUTRAL);
										dialog.dismiss();
									}
								});
					} else {
						root.findViewById(R.id.neutralButton).setOnClickListener(
								new View.OnClickListener() {
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
					}
				}
			}
			// 是否显示warning
			if (remark != null && !remark.equals("")) {
				// The remark line appears only for non-empty text.
				TextView remarkTextview = (TextView) root
						.findViewById(R.id.remark);
				remarkTextview.setVisibility(View.VISIBLE);
				remarkTextview.setText(remark);
			} else {
				TextView remarkTextview = (TextView) root
						.findViewById(R.id.remark);
				remarkTextview.setVisibility(View.GONE);
			}
			// 显示message
			LinearLayout cont_ll = (LinearLayout) root.findViewById(R.id.content);
			// A message takes precedence: when both a message and a content view or list are set,
			// only the message is shown. Otherwise all children of the content area are removed
			// and the view is added at wrap_content size, centred.
			if (message != null) {

				((TextView) root.findViewById(R.id.message))
						.setGravity(messageGravity);
				((TextView) root.findViewById(R.id.message)).setText(message);
			} else if (contentView != null) {
				// if no message set
				// add the contentView to the dialog body
				// 删除所有的子view
				cont_ll.removeAllViews();
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				cont_ll.addView(contentView, params);
				cont_ll.setGravity(Gravity.CENTER);
			}

			// Final content background, chosen by title and button labels using null checks only:
			// no title and no buttons gives rc_btn, no title with buttons rc_up_btn, a title
			// without buttons rc_down_btn, and a title with buttons rc_item. This replaces the
			// background set for the title above. An empty title is not null, so it takes the
			// title branch here although its bar stays hidden.
			if (title == null) {
				if (positiveButtonText == null && negativeButtonText == null
						&& neutralButtonText == null)
					cont_ll.setBackgroundResource(R.drawable.rc_btn);
				else
					cont_ll.setBackgroundResource(R.drawable.rc_up_btn);
			} else {
				if (positiveButtonText == null && negativeButtonText == null
						&& neutralButtonText == null)
					cont_ll.setBackgroundResource(R.drawable.rc_down_btn);
				else
					cont_ll.setBackgroundResource(R.drawable.rc_item);
			}

			// Only a non-null listener replaces the dialog's own key handling.
			if (mOnKeyListener != null) {
				dialog.setOnKeyListener(mOnKeyListener);
			}

			dialog.setContentView(root);
			return dialog;
		}

		/**
		 * 显示dialog. 和create联用
		 * 
		 * @return
		 */
		public CustomDialog show() {
			// create() builds a new dialog each time and never returns null here, so each call
			// displays a fresh dialog.
			CustomDialog dialog = create();
			if (dialog == null) {
				return dialog;
			} else {
				if (!dialog.isShowing())
					dialog.show();
				return dialog;
			}
		}

		/**
		 * 设置list. 需在create之前调用，列表在create中创建。
		 * 
		 * @param itemsList
		 * @param item
		 */
		public void setList(String[] itemsList,
				OnListItemClickListener item) {
			// Only stored; rows are built by initList() during create(), so calling this after
			// create() does not change that dialog.
			this.itemsList = itemsList;
			itemClickListenerListener = item;

		}

		public void initList() {

			// Null or empty items leave the content untouched. Otherwise the finished list
			// replaces any content view set earlier through setContentView, and it is shown only
			// when no message is set.
			if (itemsList == null || itemsList.length <= 0)
				return;
			// 创建list
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			LinearLayout list_ll = (LinearLayout) inflater.inflate(
					R.layout.custom_dialog_list_layout, null);

			for (int i = 0; i < itemsList.length; i++) {
				// Final copy of the loop counter so each row's click listener reports that row's
				// own position.
				final int index = i;
				View item = null;

				// Row backgrounds follow position: the first row uses the rounded-top layout only
				// when there is no title, and the last row uses the rounded-bottom layout only
				// when no button label is set. Example: three items with no title and no buttons
				// give top, plain and bottom rows. A single item takes only the first-row branch,
				// so it never gets the bottom layout.
				if (i == 0) {
					if (title == null) {
						item = inflater.inflate(
								R.layout.custom_dialog_list_item_top, null);
					} else {
						item = inflater.inflate(
								R.layout.custom_dialog_list_item, null);
					}
				} else if (i == itemsList.length - 1) {
					if (positiveButtonText == null
							&& negativeButtonText == null
							&& neutralButtonText == null) {
						item = inflater.inflate(
								R.layout.custom_dialog_list_item_bottom, null);
					} else {
						item = inflater.inflate(
								R.layout.custom_dialog_list_item, null);
					}
				} else {
					item = inflater.inflate(R.layout.custom_dialog_list_item,
							null);
				}
				TextView tv = (TextView) item
						.findViewById(R.id.dialog_list_item_text);
				LinearLayout ly = (LinearLayout) item
						.findViewById(R.id.dialog_list_item_layout);
				tv.setText(itemsList[i]);

				// Taps are wired on the row's layout rather than its text view; without a listener
				// the rows do not respond.
				if (itemClickListenerListener != null) {

					ly.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							itemClickListenerListener.onListItemClick(index,
									dialog);
						}
					});
				}

				list_ll.addView(item);
			}
			// 重新设置contentview
			this.setContentView(list_ll);
		}
	}
}
