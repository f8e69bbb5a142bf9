package ipc.binder;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderProxy implements IInterface {
    public final IBinder remote;
    public final String descriptor;

    public BinderProxy(IBinder remote, String descriptor) {
        this.remote = remote;
        this.descriptor = descriptor;
    }

    /**
     * Sends a transaction to the remote binder and returns the reply.
     *
     * @param data The data to send in the transaction.
     * @param transactionCode The transaction code to use.
     * @return The reply data from the remote binder.
     * @throws RemoteException If there is an error during the transaction.
     */
    public final Parcel transactAndRead(Parcel data, int transactionCode) throws RemoteException {
        final Parcel reply = Parcel.obtain();
        try {
            remote.transact(transactionCode, data, reply, 0);
            // Rethrows any exception the remote side wrote into the reply, before the caller reads
            // a result.
            reply.readException();
        } catch (RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
        return reply;
    }

    @Override
    public final IBinder asBinder() {
        return remote;
    }

    /**
     * Returns a new Parcel object initialized with the correct interface token.
     *
     * @return A pre-initialized Parcel object.
     */
    public final Parcel newInterfaceParcel() {
        final Parcel data = Parcel.obtain();
        data.writeInterfaceToken(descriptor);
        return data;
    }
}
