/*
 * Dialog button listener whose click only dismisses the dialog, with no plugin install step,
 * unlike UtilsPay$3.
 */
package com.zenmemex.travel.android.pay;

import android.content.DialogInterface;

class UtilsPay$4 implements android.content.DialogInterface.OnClickListener
{

	final UnionPayPrompt prompt;

	UtilsPay$4(UnionPayPrompt prompt)
	{
		this.prompt = prompt;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i)
	{
		dialoginterface.dismiss();
	}
}
