/*
 * Stand-in for Google Play's in-app billing service interface (IInAppBillingService), which no
 * registry here serves. Nothing binds it: no purchase can be made here.
 */
package com.android.vending.billing;

import android.os.Bundle;
import android.os.RemoteException;

public interface IInAppBillingService {

	Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
			String developerPayload) throws RemoteException;
}
