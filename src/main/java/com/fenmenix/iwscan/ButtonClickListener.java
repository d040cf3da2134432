/*
 * Forwards a click to the owning ScanListController, using the clicked TextView's displayed text
 * as the new title.
 */
package com.fenmenix.iwscan;

import android.view.View;
import android.widget.TextView;

final class ButtonClickListener implements View.OnClickListener
{
	private ScanListController owner;

	ButtonClickListener(ScanListController owner)
	{
		this.owner = owner;
	}

	@Override public final void onClick(View view)
	{
		owner.setTitle(((TextView) view).getText().toString());
	}
}
