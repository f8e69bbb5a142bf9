/*
 * Sends a request payload to a remote service as a one-way binder call, then completes the given
 * task with a null result. The value field must hold a RequestPayload or null, and the client must
 * be a ServiceClient whose service is a ServiceProxy, or a ClassCastException is thrown.
 */
package ads.config;

import android.os.Parcel;
import android.os.Parcelable;

import apicall.RemoteOperation;

import clientapi.ServiceApi;
import clientapi.ServiceClient;
import clientapi.ServiceProxy;

import clientcore.ClientOptions;
import clientcore.RequestPayload;

import tasks.ResultTaskSource;

public final class ParcelWriter implements RemoteOperation {

    public Object value;
    public ParcelWriter() {}
    public ParcelWriter(Object value) {
        this.value = value;
    }

    @Override
    public final void transactWithParcel(com.google.android.gms.common.api.a_2.e_2 client, ResultTaskSource taskSource) {
        try {
            Parcelable payload = (RequestPayload) this.value;
            ServiceClient apiClient = (ServiceClient) client;
            com.google.android.gms.common.api.a_2<ClientOptions> API = ServiceApi.api;
            ServiceProxy controller = (ServiceProxy) apiClient.getService();

            Parcel parcel = Parcel.obtain();
            parcel.writeInterfaceToken(controller.descriptor);
            // presence flag followed by the payload itself
            if (payload == null) {
                parcel.writeInt(0);
            } else {
                parcel.writeInt(1);
                payload.writeToParcel(parcel, 0);
            }
            try {
                // Code 1 with flag 1, which is FLAG_ONEWAY, returns without waiting for a reply,
                // so no reply parcel is passed. The finally recycles the request parcel even when
                // transact throws.
                controller.remote.transact(1, parcel, null, 1);
            } finally {
                parcel.recycle();
            }
            // Reached only when transact returns normally; any failure skips this and propagates
            // instead.
            taskSource.setResult(null);
        } catch (Throwable t) {
            throw rethrowUnchecked(t);
        }
    }

    /**
     * Casting through the generic type lets checked exceptions such as RemoteException escape
     * without a throws clause.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable throwable) throws T {
        throw (T)throwable;
    }
}
