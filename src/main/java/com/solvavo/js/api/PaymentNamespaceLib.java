/*
 * Exposes a "payment" namespace whose two methods check script arguments and hand them to
 * PaymentCapabilityChecker. canWeMakePayment needs a callback function and optionally a criteria
 * table, and it uses a freshly constructed checker. getPaymentData needs an activity context and
 * at least two arguments, and it goes through the checker's getInstance. execute returns null on
 * every path that does not throw, so no result comes back through it.
 */
package com.solvavo.js.api;

import android.content.Context;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

public final class PaymentNamespaceLib  extends JSLibrary
{


	@Override
	public final String getNameSpace() {		
		return "payment"; 
	}
	
	static {
		String methods[] = {"canWeMakePayment", "getPaymentData" };
	}
	

	@Override
	public final Object[] execute(String method , Object[] arguments) {

		// Logged with the raw name before interning, so unknown names are logged as well and then
		// return null.
		KonyApplication.getInstance().log(1, "JSPaymentsLib", " ENTER  kony.payment."+method);

		method=method.intern();
		Object payLoadObj= null;
		if (method == "canWeMakePayment") {

			LuaTable criteria = null;	

			Function callback = null;	

			// A call with no arguments raises LuaError 100, and a first argument that is not a
			// Function raises 101.
			if (arguments != null && arguments.length > 0) {
				if (arguments.length > 0) {
					Object argCallBackObj = arguments[0];

					if (argCallBackObj instanceof Function)
						callback = (Function) argCallBackObj;
					else 
					{
						KonyApplication.getInstance().log(1, "JSPaymentsLib", " EXIT  kony.payment.canWeMakePayment via invalid args expected funcation input");
						throw new LuaError(101, "Error",  "Invalid type of arguments to canWeMakePayment()"); 
					}
				}
				if (arguments.length > 1)
				{
					// A second argument of any other type is ignored, leaving criteria null rather
					// than failing the call.
					payLoadObj = arguments[1];	
					if(payLoadObj instanceof LuaTable){	
						criteria = (LuaTable)payLoadObj;	
					}
				}

			}
			else {
				KonyApplication.getInstance().log(1, "JSPaymentsLib", " EXIT  kony.payment.canWeMakePayment via invalid no of args");
				throw new LuaError(100, "Error",  "Invalid number of arguments to canWeMakePayment()");
			}

			new PaymentCapabilityChecker().checkReadyToPay(callback, criteria);
			KonyApplication.getInstance().log(1, "JSPaymentsLib", " EXIT  kony.payment.canWeMakePayment ");
		}
		else if (method == "getPaymentData")
		{



			// Without an activity context the call only logs and returns null; no error reaches
			// the script.
			Context aContext = KonyMain.getActivityContext();
			if (aContext == null) {  
				KonyApplication.getInstance().log(1, "JSPaymentsLib", " EXIT  kony.payment.getPaymentData via konyactivity is null");
			}
			else {
				// Two arguments are required and a third is optional; for example, a two-argument
				// call passes (a, b, null) to getPaymentData2.
				if (arguments != null && arguments.length >= 2) {
					Object obj1 = null;
					Object obj2 = null;
					Object obj3 = null;

					if (arguments.length > 0)
						obj1 = arguments[0];

					if (arguments.length > 1)
						obj2 = arguments[1];

					if (arguments.length > 2)
						obj3 = arguments[2];

					PaymentCapabilityChecker.getInstance().getPaymentData2(obj1,obj2, obj3);

					KonyApplication.getInstance().log(1, "JSPaymentsLib", " EXIT  kony.payment.getPaymentData ");

				} else {
					KonyApplication.getInstance().log(1, "JSPaymentsLib", " EXIT  kony.payment.getPaymentData via invalid no of args ");
					throw new LuaError(100, "Error",  "Invalid number of arguments to getPaymentData()");
				}
			}
		}


		return null;
	}

	
}
