// Stand-in for the Play Store billing service interface (no store here): only Stub.asInterface,
// whose answer does nothing.
package com.android.vending.billing;

import android.os.IBinder;
import android.os.IInterface;

public interface IInAppBillingService extends IInterface {

    abstract class Stub {

        public static IInAppBillingService asInterface(final IBinder binder) {
            if (binder == null) {
                return null;
            }
            // Only asBinder here; the real proxy also makes the billing calls.
            return new IInAppBillingService() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }
            };
        }
    }
}
