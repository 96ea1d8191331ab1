/*
 * Binder-side base for an interface: the constructor registers the stub under a descriptor, and
 * each incoming call is either handled by Binder for system codes or checked against the
 * descriptor and passed to dispatchTransaction, which subclasses override to read the request and
 * fill the reply.
 */
package app.ipc;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public abstract class RemoteStub extends Binder implements IInterface {
    protected RemoteStub(String descriptor) {
        // Makes queryLocalInterface return this stub for same-process callers asking with the same
        // descriptor.
        attachInterface(this, descriptor);
    }

    @Override // android.os.Binder
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        // User call codes run from 1 to 0xFFFFFF, so anything above is a system code for Binder to
        // try first.
        if (code > 0xFFFFFF) {
            if (super.onTransact(code, data, reply, flags)) {
                return true;
            }
        } else {
            data.enforceInterface(getInterfaceDescriptor());
        }
        return dispatchTransaction(code, data, reply, flags);
    }

    protected boolean dispatchTransaction(int code, Parcel data, Parcel reply,
                                           int flags) throws RemoteException {
        return false;
    }

    @Override // android.os.IInterface
    public final IBinder asBinder() {
        return this;
    }
}
