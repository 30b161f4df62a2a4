/*
 * HoloEverywhere 的替代品（本项目拿不到该库）：按项目的调用写成，只含项目用到的成员。
 */
package org.holoeverywhere.app;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * 框架 AlertDialog 之上的 Holo AlertDialog；Builder.create() 给出的就是这个类。
 */
public class AlertDialog extends android.app.AlertDialog {

	protected AlertDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * 记下各项设置，create() 时造出 Holo 的 AlertDialog 并把设置交给它。
	 */
	public static class Builder {
		private final Context context;
		private final int theme;
		private CharSequence title;
		private CharSequence message;
		private CharSequence positiveText;
		private DialogInterface.OnClickListener positiveListener;
		private CharSequence negativeText;
		private DialogInterface.OnClickListener negativeListener;
		private DialogInterface.OnCancelListener onCancelListener;
		private CharSequence[] items;
		private DialogInterface.OnClickListener itemsListener;
		private View view;

		public Builder(Context context, int theme) {
			this.context = context;
			this.theme = theme;
		}

		public Builder setTitle(CharSequence title) {
			this.title = title;
			return this;
		}

		public Builder setMessage(CharSequence message) {
			this.message = message;
			return this;
		}

		/** listener 为 null 时按钮只关闭对话框 */
		public Builder setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.positiveText = text;
			this.positiveListener = listener;
			return this;
		}

		public Builder setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
			this.negativeText = text;
			this.negativeListener = listener;
			return this;
		}

		public Builder setOnCancelListener(DialogInterface.OnCancelListener onCancelListener) {
			this.onCancelListener = onCancelListener;
			return this;
		}

		/** 列表项；点击一项时以它的序号回调 listener 并关闭对话框。items 为 null 时没有列表 */
		public Builder setItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
			this.items = items;
			this.itemsListener = listener;
			return this;
		}

		public Builder setView(View view) {
			this.view = view;
			return this;
		}

		public AlertDialog create() {
			final AlertDialog dialog = new AlertDialog(context, theme);
			if (title != null) {
				dialog.setTitle(title);
			}
			if (message != null) {
				dialog.setMessage(message);
			}
			if (positiveText != null) {
				dialog.setButton(DialogInterface.BUTTON_POSITIVE, positiveText, positiveListener);
			}
			if (negativeText != null) {
				dialog.setButton(DialogInterface.BUTTON_NEGATIVE, negativeText, negativeListener);
			}
			if (items != null) {
				ListView list = new ListView(dialog.getContext());
				// The framework builder uses its own dialog item layout rather than
				// simple_list_item_1.
				list.setAdapter(new ArrayAdapter<CharSequence>(dialog.getContext(),
						android.R.layout.simple_list_item_1, items));
				list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
						if (itemsListener != null) {
							itemsListener.onClick(dialog, position);
						}
						dialog.dismiss();
					}
				});
				dialog.setView(list);
			}
			// setView replaces the item list, so only the view shows when both are set, while the
			// framework builder shows both.
			if (view != null) {
				dialog.setView(view);
			}
			dialog.setOnCancelListener(onCancelListener);
			return dialog;
		}
	}
}
