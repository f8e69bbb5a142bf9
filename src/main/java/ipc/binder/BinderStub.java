package ipc.binder;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public class BinderStub extends Binder implements IInterface {

    /**
     * Constructor with a descriptor.
     *
     * @param descriptor The descriptor to attach to the interface.
     */
    public BinderStub(String descriptor) {
        attachInterface(this, descriptor);
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
        // codes above 0x00FFFFFF are system transactions handled by Binder itself
        final boolean handled;
        if (code > IBinder.LAST_CALL_TRANSACTION) {
            handled = super.onTransact(code, data, reply, flags);
        } else {
            // Throws SecurityException if the caller's interface token differs from this
            // descriptor, so such parcels never reach handleTransaction.
            data.enforceInterface(getInterfaceDescriptor());
            handled = false;
        }
        // A system code that Binder did not handle still falls through to handleTransaction.
        return handled || handleTransaction(code, data, reply);
    }

    /**
     * Handles the custom transaction logic for the binder.
     *
     * @param code The transaction code.
     * @param data The input data parcel.
     * @param reply The reply data parcel.
     * @return True if the transaction was handled, false otherwise.
     */
    public boolean handleTransaction(int code, Parcel data, Parcel reply) {
        return false;
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }
}
