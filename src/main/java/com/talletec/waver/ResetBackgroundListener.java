/*
 * Dialog button handler that resets the background choice to the first entry. It moves the
 * adapter's tick to position 0, stores setBG as false and setValue as 0, and commits.
 */
package com.talletec.waver;

import android.content.DialogInterface;

class ResetBackgroundListener implements DialogInterface.OnClickListener{

		final SelectBgItemClickListener itemListener;

		ResetBackgroundListener(SelectBgItemClickListener sbi) {
			itemListener = sbi;
		}

		@Override
		public void onClick(DialogInterface dialog, int which) {
			itemListener.bg.adapter.setSelectedPosition(0);
			itemListener.bg.editor.putBoolean("setBG", false);
			itemListener.bg.editor.putInt("setValue", 0);
			itemListener.bg.editor.commit();	
		}
	}
