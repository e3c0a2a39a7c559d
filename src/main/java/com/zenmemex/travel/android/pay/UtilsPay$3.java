/*
 * Dialog button listener that asks UnionPay's assistant to install its payment plugin using the
 * prompt's context, then dismisses the dialog.
 */
package com.zenmemex.travel.android.pay;

import android.content.DialogInterface;

class UtilsPay$3 implements android.content.DialogInterface.OnClickListener
{

	final UnionPayPrompt prompt;

	UtilsPay$3(UnionPayPrompt prompt)
	{
		this.prompt = prompt;
	}

	@Override
	public void onClick(DialogInterface dialoginterface, int i)
	{
		com.unionpay.UPPayAssistEx.installUPPayPlugin(prompt.context);
		dialoginterface.dismiss();
	}
}
