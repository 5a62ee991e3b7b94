/*
 * Grid click handler for the background picker. The chooser entry opens the picture picker,
 * position 0 asks for confirmation before resetting to black, and any other position shows that
 * background.
 */
package com.talletec.waver;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class SelectBgItemClickListener implements AdapterView.OnItemClickListener{

	final SelectBG bg;
	
	SelectBgItemClickListener(SelectBG sb) {
		bg = sb;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The chooser check runs first, so it wins even if the chooser sits at position 0. indexOf
		// returns -1 when the chooser is absent, which matches no position.
		if(bg.backgroundList.indexOf("chooser") == position)
			bg.pickPicture();
		else if(position == 0){
			
			// No dialog appears when black is already the selected background.
			if(bg.selectedIndex != 0){
				AlertDialog.Builder builder = new AlertDialog.Builder(bg);
				builder.setMessage("Set Black as Background?");
		    
				builder.setPositiveButton("Yes", new ResetBackgroundListener(this));
				builder.setNegativeButton("No", null);

				builder.show();
			} 
		}
		else
			bg.showBackground(position);
	}
}
