/*
 * Bridges script calls to the Google Pay client. checkReadyToPay asks whether the device can pay
 * and reports a Boolean through the ready callback. getPaymentData2 turns a script request table
 * into a PaymentDataRequest and launches the payment sheet. The sheet's outcome arrives in
 * onActivityResult, which either wraps PaymentData in a PaymentDataTable for the success callback
 * or passes a status code to the error callback. Request builders live on the instance, and the
 * static paymentsManager and paymentDataTask are cleared after each finished or failed payment, so
 * the next getInstance call builds a fresh instance with empty builders.
 */
package com.solvavo.js.api;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.identity.intents.model.UserAddress;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.wallet.AutoResolveHelper;
import com.google.android.gms.wallet.CardInfo;
import com.google.android.gms.wallet.CardRequirements;
import com.google.android.gms.wallet.IsReadyToPayRequest;
import com.google.android.gms.wallet.PaymentData;
import com.google.android.gms.wallet.PaymentDataRequest;
import com.google.android.gms.wallet.PaymentMethodToken;
import com.google.android.gms.wallet.PaymentMethodTokenizationParameters;
import com.google.android.gms.wallet.PaymentsClient;
import com.google.android.gms.wallet.ShippingAddressRequirements;
import com.google.android.gms.wallet.TransactionInfo;
import com.google.android.gms.wallet.Wallet;
import com.google.android.gms.wallet.WalletConstants;
import com.solvavo.android.ActivityLifeCycleDispatcher;
import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.api.util.CommonUtil;
import com.solvavo.ffi.KonyActivityLifeCycleListener;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaError;
import com.solvavo.vm.LuaTable;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The object is registered as an activity lifecycle listener only while a payment sheet is open.
 * It is the completion listener only of readiness tasks, so onComplete only ever receives Boolean
 * tasks.
 */
public final class PaymentCapabilityChecker extends KonyActivityLifeCycleListener implements OnCompleteListener
{
	/**
	 * Passed to resolveTask; onActivityResult ignores results that carry any other request code.
	 */
	private static final int REQ_CODE = 991;
	private PaymentsClient paymentsClient;
	private Task<Boolean> readyTask = null;
	/**
	 * Static so that getInstance can tell, across instances, whether a payment sheet is pending.
	 * While it is set and incomplete, a second getPaymentData2 call is also blocked.
	 */
	private static Task<PaymentData> paymentDataTask;
	/**
	 * Maps the card network names reported by CardInfo to the script constants returned in
	 * selectedCardInfo.cardNetwork.
	 */
	private static Hashtable<String,String> networkNames;

	private Function readyCallback;
	private Function successCallback;
	/**
	 * Set per request; errorCallback keeps its previous value when a later call passes no
	 * function.
	 */
	private Function errorCallback;
	
	/**
	 * These builders accumulate parameters across calls on the same instance, which is why the
	 * instance is dropped after each payment outcome.
	 */
	private CardRequirements.Builder cardRequirementsBuilder;
	private ShippingAddressRequirements.Builder shippingRequirementsBuilder;
	private PaymentDataRequest.Builder paymentDataRequestBuilder;
	private PaymentMethodTokenizationParameters.Builder tokenizationBuilder;
	private TransactionInfo.Builder transactionInfoBuilder;
	
	private static PaymentCapabilityChecker paymentsManager;
	/**
	 * Starts as the test environment, but every constructor call switches it to production before
	 * the client is created.
	 */
	private static int environment = WalletConstants.ENVIRONMENT_TEST;
	
	static{
		networkNames = new Hashtable<String,String>();
		networkNames.put("MASTERCARD", "KONY_PAYMENT_NETWORK_MASTERCARD");
		networkNames.put("VISA", "KONY_PAYMENT_NETWORK_VISA");
		networkNames.put("DISCOVER", "KONY_PAYMENT_NETWORK_DISCOVER");
		networkNames.put("AMEX", "KONY_PAYMENT_NETWORK_AMEX");
		networkNames.put("INTERAC", "KONY_PAYMENT_NETWORK_INTERAC");
		networkNames.put("JCB", "KONY_PAYMENT_NETWORK_JCB");
	}
	
	PaymentCapabilityChecker()
	{
		environment = WalletConstants.ENVIRONMENT_PRODUCTION;
		Wallet.WalletOptions walletOptions = new Wallet.WalletOptions.Builder()
                .setEnvironment(environment)
                .build();
		paymentsClient = Wallet.getPaymentsClient(KonyMain.getAppContext(), walletOptions);
		
		cardRequirementsBuilder = CardRequirements.newBuilder();
		shippingRequirementsBuilder = ShippingAddressRequirements.newBuilder();
		paymentDataRequestBuilder = PaymentDataRequest.newBuilder();
		tokenizationBuilder = PaymentMethodTokenizationParameters.newBuilder();
		transactionInfoBuilder = TransactionInfo.newBuilder();
	}

	/**
	 * Returns the existing instance while a payment-data task is set, so the result of a pending
	 * sheet reaches the instance that launched it. Otherwise it replaces the instance with a new
	 * one, dropping the old builders, callbacks and readiness task.
	 */
	public static PaymentCapabilityChecker getInstance() 
	{
		if(paymentDataTask == null)
		{
			paymentsManager = new PaymentCapabilityChecker();
		}
		
		return paymentsManager;
	}

	/**
	 * Passes the code to the script error callback if one was given and logs any exception the
	 * callback throws. In every case it clears the static task and instance, so the next request
	 * starts fresh.
	 */
	private void invokeErrorCallback(int code)
	{
		if ( errorCallback instanceof Function )
        {
            try
            {
                Object args[] = {code};
                errorCallback.executeAsync(args);
            }
            catch ( Exception e )
            {
            	KonyApplication.getLogger().log(2, "KonyPaymentsManager", Log.getStackTraceString(e));
            }
        }
		paymentDataTask = null;
		paymentsManager = null;
	}
	/**
	 * Builds a readiness request from the allowed methods and card networks; the Boolean answer
	 * arrives later through onComplete.
	 */
	public final void checkReadyToPay(final Function callback, LuaTable config)
	{
		if(readyTask != null && !readyTask.isComplete())
		{
			// Skipping the checkPayment request, since a previous request is still in progress.
			return;
		}
		readyCallback = callback;
		IsReadyToPayRequest.Builder readyBuilder = IsReadyToPayRequest.newBuilder();
		// With a config, the check also requires an existing payment method. Without one, only the
		// two card payment methods are allowed and no networks are set.
		if(config != null)
		{
			readyBuilder.setExistingPaymentMethodRequired(true);
			// Each numeric entry is mapped through mapNetworkType before being added, and
			// non-numeric entries are skipped.
			Object recognizedMethodTypes = config.getTable("paymentMethodType");
			if(recognizedMethodTypes instanceof LuaTable)
			{
				for(Object methodType : ((LuaTable)recognizedMethodTypes).list)
				{
					if(methodType instanceof Double)
						readyBuilder.addAllowedPaymentMethod(mapNetworkType(((Double)methodType).intValue()));
				}
			}
			else
			{
				readyBuilder.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD);
				readyBuilder.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD);
			}
			
			// When this table is absent, four default networks are allowed instead.
			Object recognizedPaymentNetworks = config.getTable("paymentCardNetworks");
			if(recognizedPaymentNetworks instanceof LuaTable)
			{
				for(Object network : ((LuaTable)recognizedPaymentNetworks).list)
				{
					if(network instanceof Double)
					readyBuilder.addAllowedCardNetwork(mapNetworkType(((Double)network).intValue()));
				}
			}
			else
			{
				readyBuilder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_MASTERCARD);
				readyBuilder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_VISA);
				readyBuilder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_DISCOVER);
				readyBuilder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_AMEX);
			}
		}
		else
		{
			readyBuilder.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD);
			readyBuilder.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD);
		}
		
		readyTask = paymentsClient.isReadyToPay(readyBuilder.build());
		readyTask.addOnCompleteListener(this);
	}

	/**
	 * Validates and converts the script request in stages: tokenization, price, card info,
	 * shipping and billing. Each stage runs only if the previous one passed. A failed stage
	 * reports a numeric code through invokeErrorCallback, and no sheet is launched.
	 */
	public final void getPaymentData2(Object szPaymentDataRequest, Object szSuccess, Object szError)
	{
		PaymentDataRequest request = null;
		// Returns silently, without touching the callbacks, while a previous sheet is still
		// pending.
		if(paymentDataTask != null && !paymentDataTask.isComplete())
		{
			KonyApplication.getLogger().log(0, "KonyPaymentsManager", "New getPaymentData() cannot be processed, previous getPaymentData() task is not yet completed ");
			return;
		}
		if(szSuccess instanceof Function)
		{
			successCallback = (Function)szSuccess;
		}
		else
		{
			// A missing success callback throws back to the script before any callback field
			// changes.
			throw new LuaError(101, "Error", "Invalid type of arguments to getPaymentData()");
		}
		
		if(szError instanceof Function)
		{
			errorCallback = (Function)szError;
		}
		
		if(szPaymentDataRequest instanceof LuaTable)
		{
			LuaTable reqTable = (LuaTable)szPaymentDataRequest;
			if(reqTable != null)
			{
				Object merchantInfoObj = reqTable.getTable("merchantInfo");
				LuaTable merchantInfo = merchantInfoObj instanceof LuaTable ? (LuaTable)merchantInfoObj : null;
		
				boolean isPaymentGatewayTokenization = false;
				// The default tokenization type is 1. A script value of 15 selects type 3 and
				// switches validation from the gateway fields to publicKey.
				int tokenizationType = 1;
				boolean tokenizationReqSatisfied = false;
				boolean publicKeyExists = false;
				boolean gatewayExists = false;
				boolean gatewayMerchantIdExists = false;
				if(merchantInfo instanceof LuaTable)
				{
					Object tokType = merchantInfo.getTable("tokenizationType");
					if(tokType instanceof Double && ((Double)tokType).intValue() == 15)
					{
						isPaymentGatewayTokenization = true;
						tokenizationType = 3;
					}
					Object publicKey = merchantInfo.getTable("publicKey");
					// Parameters are added only when the value is a string; the flags record which
					// ones were present for the checks below.
					if(publicKey instanceof String)
					{
						publicKeyExists = true;
						tokenizationBuilder.addParameter("publicKey", (String)publicKey);
					}
					if(merchantInfo.getTable("merchantName") instanceof String)
					{
						gatewayExists = true;
						String gateway = (String)merchantInfo.getTable("merchantName");
						tokenizationBuilder.addParameter("gateway", gateway);
					}
					
					Object gatewayMerchId = merchantInfo.getTable("merchantID");
					if(gatewayMerchId instanceof String)
					{
						gatewayMerchantIdExists = true;
						tokenizationBuilder.addParameter("gatewayMerchantId", (String)gatewayMerchId);
					}
					// Only string keys with string values are copied; other entries are dropped
					// without error.
					Object extraParamTab = merchantInfo.getTable("additionalParameters");
					if(extraParamTab instanceof LuaTable)
					{
						LuaTable paramsTable = (LuaTable)extraParamTab;
						Enumeration keys = paramsTable.map.keys();
						while(keys.hasMoreElements())
						{
							Object key = keys.nextElement();
							if(key instanceof String)
							{
								Object value = paramsTable.map.get(key);
								if(value instanceof String)
									tokenizationBuilder.addParameter((String)key, (String)value);
							}
						}
					}
				}
				
				tokenizationBuilder.setPaymentMethodTokenizationType(tokenizationType);
				
				// Type 3 without publicKey fails with 107. Type 1 fails with 104 when merchantID
				// is missing, and with 103 when merchantID is present but merchantName is missing.
				if(isPaymentGatewayTokenization)
				{
					if(publicKeyExists)
					{
						tokenizationReqSatisfied = true;
					}
					else
					{
						invokeErrorCallback(107);
					}
				}
				else
				{
					if(gatewayMerchantIdExists)
					{
						if(gatewayExists)
						{
							tokenizationReqSatisfied = true;
						}
						else
						{
							invokeErrorCallback(103);
						}
					}
					else
					{
						invokeErrorCallback(104);
					}
				}
					
				if(tokenizationReqSatisfied)
				{
					Object paymentSummaryObj = reqTable.getTable("paymentSummary");
					LuaTable paymentSummary = paymentSummaryObj instanceof LuaTable ? (LuaTable)paymentSummaryObj : null;
					boolean priceExists = false;
					boolean currencyExists = false;
					// Price status defaults to 3. A priceStatus of 13 gives 1 and 11 gives 2; any
					// other or missing value keeps 3.
					int statusCode = 3;
					if(paymentSummary instanceof LuaTable)
					{
						Object currencyCode = paymentSummary.getTable("currencyCode");
						if(currencyCode instanceof String)
						{
							currencyExists = true;
							transactionInfoBuilder.setCurrencyCode((String)currencyCode);
						}
						Object priceDetailsObj = paymentSummary.getTable("priceDetails");
						LuaTable priceDetails = priceDetailsObj instanceof LuaTable ? (LuaTable)priceDetailsObj : null;
						if(priceDetails instanceof LuaTable)
						{
							Object price = priceDetails.getTable("price");
							if(price instanceof Double)
							{
								priceExists = true;
								// Double.toString formats the price, so 10.5 becomes "10.5" and 10
								// becomes "10.0".
								transactionInfoBuilder.setTotalPrice(price.toString());
							}
							Object priceStatus = priceDetails.getTable("priceStatus");
							int code = -1;
							if(priceStatus instanceof Double)
							{
								code = ((Double)priceStatus).intValue();
							}
							if(code == 13)
							{
								statusCode = 1;
							}
							else if(code == 11)
							{
								statusCode = 2;
							}
						}
					}
					transactionInfoBuilder.setTotalPriceStatus(statusCode);
					// With status 1 and no price, the request goes on to the currency check. With
					// status 2 and no price, it fails with 101. A price without currencyCode fails
					// with 102.
					if( (statusCode == 1) || priceExists)
					{
						if(currencyExists)
						{
							
						}
						else
						{
							tokenizationReqSatisfied = false;
							invokeErrorCallback(102);
						}
					}
					else
					{
						tokenizationReqSatisfied = false;
						invokeErrorCallback(101);
					}
					
					if(tokenizationReqSatisfied)
					{
						Object paymentCardsInfoObj = reqTable.getTable("paymentCardsInfo");
						LuaTable paymentCardsInfo = paymentCardsInfoObj instanceof LuaTable ? (LuaTable)paymentCardsInfoObj : null;
						boolean validCardNetworkFound = false;
						boolean validPaymentMethodTypeFound = false;
						if(paymentCardsInfo != null)
						{
							Object paymentCardNetworkSet = paymentCardsInfo.getTable("paymentCardNetworks");
							if(paymentCardNetworkSet instanceof LuaTable)
							{
								for(Object payNet : ((LuaTable)paymentCardNetworkSet).list)
								{
									if(payNet instanceof Double)
									{
										// Unmapped numbers are skipped; if none map, the four
										// default networks are added below instead.
										int cardNetwork = mapNetworkType(((Double)payNet).intValue());
										if(cardNetwork != -1)
										{
											validCardNetworkFound =true;
											cardRequirementsBuilder.addAllowedCardNetwork(cardNetwork);
										}
									}
								}
							}
							Object paymentMethodTypeSet = paymentCardsInfo.getTable("paymentMethodType");
							if(paymentMethodTypeSet instanceof LuaTable)
							{
								for(Object payMethod : ((LuaTable)paymentMethodTypeSet).list)
								{
									if(payMethod instanceof Double)
									{
										int payType = ((Double)payMethod).intValue();	
										// Value 8 only allows prepaid cards and does not count as
										// a payment method type. Other values count only if
										// mapNetworkType maps them.
										if(payType == 8)
										{
											cardRequirementsBuilder.setAllowPrepaidCards(true);
											
										}
										else
										{
											payType = mapNetworkType(payType);
											if(payType != -1)
											{
												validPaymentMethodTypeFound = true;
												paymentDataRequestBuilder.addAllowedPaymentMethod(payType);
											}
										}
									}
								}
							}
						}
						if(! validCardNetworkFound)
						{
							cardRequirementsBuilder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_MASTERCARD);
							cardRequirementsBuilder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_VISA);
							cardRequirementsBuilder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_AMEX);
							cardRequirementsBuilder.addAllowedCardNetwork(WalletConstants.CARD_NETWORK_DISCOVER);
								
						}
						if(! validPaymentMethodTypeFound)
						{
							paymentDataRequestBuilder.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_CARD);
							paymentDataRequestBuilder.addAllowedPaymentMethod(WalletConstants.PAYMENT_METHOD_TOKENIZED_CARD);
						}
							
						Object shippingInfoObj = reqTable.getTable("shippingAddressInfo");
						LuaTable shippingInfo = shippingInfoObj instanceof LuaTable ? (LuaTable)shippingInfoObj : null;
						// Name and postal address default to required, so the shipping address is
						// requested unless both are explicitly false. For example, a table with
						// only name=false still requests it.
						Boolean name_sPRequired = true;
						Boolean address_sPRequired = true;
						Boolean email_sPRequired = false;
						Boolean phone_sPRequired = false;
						Boolean b_requestSPAddress = true;
						if(shippingInfo != null)
						{
							// A CommonUtil.toBoolean result is used only when it is a Boolean;
							// anything else leaves the default.
							Object temp = CommonUtil.toBoolean(shippingInfo.getTable("name"));
							if((temp instanceof Boolean))
								name_sPRequired = (Boolean)temp;
							temp = CommonUtil.toBoolean(shippingInfo.getTable("postalAddress"));
							if((temp instanceof Boolean))
								address_sPRequired = (Boolean)temp;
							temp = CommonUtil.toBoolean(shippingInfo.getTable("email"));
							if((temp instanceof Boolean))
								email_sPRequired = (Boolean)temp;
							temp = CommonUtil.toBoolean(shippingInfo.getTable("phoneNumber"));
							if((temp instanceof Boolean))
								phone_sPRequired = (Boolean)temp;
							
							Object countrySet = shippingInfo.getTable("allowedShippingCountryCodes");
							if(countrySet instanceof LuaTable)
							{
								for(Object country : ((LuaTable)countrySet).list)
								{
									if(country instanceof String)
									{
										shippingRequirementsBuilder.addAllowedCountryCode((String)country);
									}
								}
							}
						}
						if(!name_sPRequired && !address_sPRequired)
						{
							b_requestSPAddress = false;
						}
						paymentDataRequestBuilder.setShippingAddressRequired(b_requestSPAddress);
						// Both flags are overwritten below by the OR of the shipping and billing
						// flags, so billing can turn email or phone back on.
						paymentDataRequestBuilder.setEmailRequired(email_sPRequired);
						paymentDataRequestBuilder.setPhoneNumberRequired(phone_sPRequired);
							
						Object billingInfoObj = reqTable.getTable("billingAddressInfo");
						LuaTable billingInfo = billingInfoObj instanceof LuaTable ? (LuaTable)billingInfoObj : null;
						Boolean name_bPRequired = true;
						Boolean address_bPRequired = true;
						Boolean email_bPRequired = false;
						Boolean phone_bPRequired = false;
						Boolean b_requestBPAddress = true;
						if(billingInfo != null)
						{
							Object temp = CommonUtil.toBoolean(billingInfo.getTable("name"));
							if((temp instanceof Boolean))
								name_bPRequired = (Boolean)temp;
							temp = CommonUtil.toBoolean(billingInfo.getTable("postalAddress"));
							if((temp instanceof Boolean))
								address_bPRequired = (Boolean)temp;
							temp = CommonUtil.toBoolean(billingInfo.getTable("email"));
							if((temp instanceof Boolean))
								email_bPRequired = (Boolean)temp;
							temp = CommonUtil.toBoolean(billingInfo.getTable("phoneNumber"));
							if((temp instanceof Boolean))
								phone_bPRequired = (Boolean)temp;
							// The format is set only when a billing table is given. A value of 10
							// becomes 1, other numbers pass through unchanged, and a missing value
							// gives 0.
							int billingFormat = 0;
							temp = billingInfo.getTable("billingAddressFormat");
							if(temp instanceof Double)
							{
								billingFormat = ((Double)temp).intValue();
								if(billingFormat == 10)
								{
									billingFormat = 1;
								}
							}
							cardRequirementsBuilder.setBillingAddressFormat(billingFormat);
						}
						if(!name_bPRequired && !address_bPRequired)
						{
							b_requestBPAddress = false;
						}
						cardRequirementsBuilder.setBillingAddressRequired(b_requestBPAddress);
						paymentDataRequestBuilder.setEmailRequired(email_sPRequired || email_bPRequired);
						paymentDataRequestBuilder.setPhoneNumberRequired(phone_sPRequired || phone_bPRequired);
						
						// Building happens only here, so the request captures every setting
						// accumulated in the builders.
						paymentDataRequestBuilder.setTransactionInfo(transactionInfoBuilder.build());
						paymentDataRequestBuilder.setCardRequirements(cardRequirementsBuilder.build());
						paymentDataRequestBuilder.setShippingAddressRequirements(shippingRequirementsBuilder.build());
						paymentDataRequestBuilder.setPaymentMethodTokenizationParameters(tokenizationBuilder.build());
						request = paymentDataRequestBuilder.build();
							
					}
				}
			}
			else
			{
				request = paymentDataRequestBuilder.build();
			}

			// request stays null whenever a stage failed, so nothing is launched.
			if(request instanceof PaymentDataRequest)
			{ 
				// Registering before launching lets this object receive the sheet's result in
				// onActivityResult; it is removed when that result arrives.
				ActivityLifeCycleDispatcher.addActivityLifeCycleListener(this);
				paymentDataTask = paymentsClient.loadPaymentData(request);
				// Shows the sheet, and the result comes back to the current activity under
				// REQ_CODE.
				AutoResolveHelper.resolveTask(paymentDataTask, KonyMain.getActContext(), REQ_CODE);
			}
		}
	}
	
	/**
	 * Called only for readiness tasks and passes the Boolean to the ready callback. An
	 * ApiException or any other failure is only logged, and the callback is not invoked. The
	 * callback is cleared in both cases.
	 */
	@Override
	public final void onComplete(Task task)
	{
		try
		{
			Boolean result = (Boolean)task.getResult(ApiException.class);
			if(readyCallback instanceof Function)
			{
				Object[] params = new Object[1];
				params[0] = result;
				readyCallback.executeAsync(params);
			}
		}
		catch(ApiException apie){
			KonyApplication.getLogger().log(2, "KonyPaymentsManager", Log.getStackTraceString(apie));
		}
		catch(Throwable tr)
		{
			KonyApplication.getLogger().log(2, "KonyPaymentsManager", Log.getStackTraceString(tr));
		}
		readyCallback = null;
	
	}

	/**
	 * Acts only on REQ_CODE. OK wraps the data for the success callback, cancel just resets the
	 * static state, and an error status code goes to invokeErrorCallback, which also resets it.
	 */
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQ_CODE:
			ActivityLifeCycleDispatcher.removeActivityLifeCycleListener(this);
			switch (resultCode) 
			{
				case Activity.RESULT_OK:
					PaymentData paymentData = PaymentData.getFromIntent(data);
					// You can get some data on the user's default shipping address, as well as their phone number,
					// payment token, and payment method metadata from the PaymentData object
					try
					{
						if(successCallback instanceof Function)
						{
							// The table reads from PaymentData on each lookup and stores no
							// entries.
							LuaTable result = new PaymentDataTable(paymentData);
							Object[] params = new Object[1];
							params[0] = result;
							successCallback.executeAsync(params);
						}
					}
					catch(Exception e)
					{
						KonyApplication.getLogger().log(2, "KonyPaymentsManager", Log.getStackTraceString(e));
					}
					paymentDataTask = null;
					paymentsManager = null;
					break;
				case Activity.RESULT_CANCELED:	
					paymentDataTask = null;
					paymentsManager = null;
					break;
				case AutoResolveHelper.RESULT_ERROR:
					Status status = AutoResolveHelper.getStatusFromIntent(data);
					invokeErrorCallback(status.getStatusCode());
				default:
					break;
			}
		}
	}

	// Maps script-side card network / payment method codes to WalletConstants card networks; -1 if unsupported.
	private static int mapNetworkType(int value)
	{
		// Example: 2, 4 and 6 all give CARD_NETWORK_DISCOVER, 3 and 7 give CARD_NETWORK_AMEX, and
		// 8 or any unlisted value gives -1.
		int ret = -1;
		switch(value)
		{
			case 0:
				ret = WalletConstants.CARD_NETWORK_MASTERCARD;
				break;
			case 1:
				ret = WalletConstants.CARD_NETWORK_VISA;
				break;
			case 2:
			case 4:
			case 6:
				ret = WalletConstants.CARD_NETWORK_DISCOVER;
				break;
			case 3:
			case 7:
				ret = WalletConstants.CARD_NETWORK_AMEX;
				break;
			case 5:
				ret = WalletConstants.CARD_NETWORK_INTERAC;
				break;
		}
		return ret;
	}
	/**
	 * A read-only view that builds each field from PaymentData at lookup time; unknown keys return
	 * null.
	 */
	final class PaymentDataTable extends LuaTable
	{
		private PaymentData paymentData = null;
		
		PaymentDataTable(PaymentData paymentDataRes)
		{
			paymentData = paymentDataRes;
		}
		
		@Override
		public Object getTable(Object key)
		{
			// Interning lets the identity comparisons below match the literal keys; a non-String
			// key throws ClassCastException.
			key = ((String)key).intern();
			Object ret = null;
			if(key == "transactionID")
			{
				ret = paymentData.getGoogleTransactionId();
			}
			else if(key == "paymentToken")
			{
				PaymentMethodToken paymentMethodToken = paymentData.getPaymentMethodToken();
				if(paymentMethodToken != null)
				{
					ret = paymentMethodToken.getToken();
				}
			}
			else if(key == "selectedCardInfo")
			{
				CardInfo cardInfo = paymentData.getCardInfo();
				if(cardInfo != null)
				{
					LuaTable paymentCardInfo = new LuaTable();
					// A network name not present in networkNames yields null.
					paymentCardInfo.setTable("cardNetwork", networkNames.get(cardInfo.getCardNetwork()));
					int cardClass = cardInfo.getCardClass();
					// Stays null for any card class other than the four handled.
					String methodType = null;
					switch (cardClass)
					{
						case WalletConstants.CARD_CLASS_UNKNOWN : 
							methodType = "KONY_METHODTYPE_UNKNOWN";
							break;
						case WalletConstants.CARD_CLASS_DEBIT : 
							methodType = "KONY_METHODTYPE_DEBIT";
							break;
						case WalletConstants.CARD_CLASS_CREDIT : 
							methodType = "KONY_METHODTYPE_CREDIT";
							break;
						case WalletConstants.CARD_CLASS_PREPAID : 
							methodType = "KONY_METHODTYPE_PREPAID";
							break;
					}
					paymentCardInfo.setTable("cardPaymentMethod", methodType);
					ret = paymentCardInfo;
				}
			}
			else if(key == "shippingAddressInfo")
			{
				UserAddress userAddress = paymentData.getShippingAddress();
				if(userAddress != null)
				{
					LuaTable shippingAddressInfo = new LuaTable();
					shippingAddressInfo.setTable("name", userAddress.getName());
					shippingAddressInfo.setTable("phoneNumber", userAddress.getPhoneNumber());
					shippingAddressInfo.setTable("email", userAddress.getEmailAddress());
					shippingAddressInfo.setTable("postalCode", userAddress.getPostalCode());
					shippingAddressInfo.setTable("country", userAddress.getCountryCode());
					shippingAddressInfo.setTable("administrativeArea", userAddress.getAdministrativeArea());
					shippingAddressInfo.setTable("locality", userAddress.getLocality());
					// Joins the five address lines with spaces, and trim removes the spaces left
					// by empty trailing lines. For example, "1 Main St" followed by four empty
					// lines gives "1 Main St".
					String area = userAddress.getAddress1()+" "+userAddress.getAddress2()+" "+userAddress.getAddress3()+" "+
								  userAddress.getAddress4()+" "+userAddress.getAddress5();
					shippingAddressInfo.setTable("area", area.trim());
					shippingAddressInfo.setTable("sortingCode", userAddress.getSortingCode());
					shippingAddressInfo.setTable("companyName", userAddress.getCompanyName());
					shippingAddressInfo.setTable("isPostBox", userAddress.isPostBox());
					ret = shippingAddressInfo;
				}
			}
			else if(key == "billingAddressInfo")
			{
				// Same mapping as the shipping address, but read from the card's billing address.
				UserAddress userAddress = paymentData.getCardInfo().getBillingAddress();
				if(userAddress != null)
				{
					LuaTable billingAddressInfo = new LuaTable();
					billingAddressInfo.setTable("name", userAddress.getName());
					billingAddressInfo.setTable("phoneNumber", userAddress.getPhoneNumber());
					billingAddressInfo.setTable("email", userAddress.getEmailAddress());
					billingAddressInfo.setTable("postalCode", userAddress.getPostalCode());
					billingAddressInfo.setTable("country", userAddress.getCountryCode());
					billingAddressInfo.setTable("administrativeArea", userAddress.getAdministrativeArea());
					billingAddressInfo.setTable("locality", userAddress.getLocality());
					String area = userAddress.getAddress1()+" "+userAddress.getAddress2()+" "+userAddress.getAddress3()+" "+
								  userAddress.getAddress4()+" "+userAddress.getAddress5();
					billingAddressInfo.setTable("area", area.trim());
					billingAddressInfo.setTable("sortingCode", userAddress.getSortingCode());
					billingAddressInfo.setTable("companyName", userAddress.getCompanyName());
					billingAddressInfo.setTable("isPostBox", userAddress.isPostBox());
					ret = billingAddressInfo;
				}
			}
			return ret;
		}
	}
}
