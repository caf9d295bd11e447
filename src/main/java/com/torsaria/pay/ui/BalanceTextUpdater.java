/*
 * Shows a balance string from a ResultCallback in the owning RechargeFragment's amount view,
 * formatted by PayTools.getDecFormat behind a fixed prefix character.
 */
package com.torsaria.pay.ui;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.torsaria.pay.PayTools;

final class BalanceTextUpdater implements ResultCallback
{
	final RechargeFragment owner;

	BalanceTextUpdater(RechargeFragment rechargefragment)
	{
		owner = rechargefragment;
	}

	@Override
	public final void onResult(String s)
	{
		// Nothing happens for a null-like result or a missing view; an unparsable number is logged
		// and leaves the text as it was.
		if (PayTools.isNull(s) || owner.amountView == null)
		{
			return;
		}
		try
		{
			owner.amountView.setText((new StringBuilder("\uFFE5")).append(PayTools.getDecFormat(Float.parseFloat(s))).toString());
			return;
		}
		catch (Exception exception)
		{
			ThrowableExtension.printStackTrace(exception);
		}
	}
}
